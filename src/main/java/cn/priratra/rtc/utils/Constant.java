package cn.priratra.rtc.utils;

/**
 * Engine errors and warnings are negative. The network codes from 101 to 301 are positive and come
 * from OkhttpUtils.handleHttpException.
 */
public interface Constant {

    int ERR_INVALID_ARGUMENT = -2; //The parameter is invalid.
    int ERR_NOT_INITIALIZED = -4; //Calling the SDK before initialization results in an error.
    int ERR_VDM_CAMERA_NO_PERMISSION = -1502; //No permission to use the camera.
    int ERR_VDM_CAPTURE_FAILED = -1504; //Video capture interface failure. For example, double calls to the camera resource.
    int ERR_ADM_RECORD_UNKNOWN_ERROR = -1011; //Unknown error occurs while the recording module works.
    int ERR_ADM_NO_PERMISSION = -1012; //No permission to use the microphone.
    int ERR_ADM_INIT_RECORDING = -1014; //An exception occurs while initializing the recording device.
    int ERR_ADM_PLAYBACK_UNKNOWN_ERROR = -1051; //Unknown error occurs while the playback module works.
    int ERR_ADM_START_PLAYBACK = -1053; //An exception occurs while starting the playback device.
    int WARN_VCM_ENCODER_HW_FAILED = -1805; //Software encoding switched because hardware coding failed.
    int WARN_VCM_DECODER_HW_FAILED = -1855; //Software decoding switched because hardware decoding failed.

    /**
     * Render modes start at 1, while mirror modes start at 0, which means automatic.
     */
    int RENDER_MODE_HIDDEN = 1; // Uniform scale, fill part to remove black edges.
    int RENDER_MODE_FIT = 2; // Uniform scale, fill part to display black edges.
    int RENDER_MODE_FILL = 3; // Stretch filling view.
    int VIDEO_MIRROR_MODE_AUTO = 0; // The mirror mode is determined by the SDK.
    int VIDEO_MIRROR_MODE_ENABLED = 1; // Enables the mirror mode.
    int VIDEO_MIRROR_MODE_DISABLED = 2; // Disable the mirror mode.

    /**
     * These values appear as the error code of HttpResp from getSyn, where 0 means no exception
     * was thrown.
     */
    int DNS_RESOLVE_FAIL = 101;//Domain name resolution failure.
    int CONNECT_TIMEOUT = 102;//Establish connection timeout
    int SSL_VERIFICATION_FAILED = 103;//SSL verification failed, possibly involving expired certificates
    int RECEIVE_TIMEOUT = 301;//Read data timeout
    /**
     * Any exception that matches no other type also maps here, not only send timeouts.
     */
    int SEND_TIMEOUT = 201 ;//Send data timeout, also used for other request errors
}

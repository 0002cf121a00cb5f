/*
 * Fixed set of SDK error kinds, each with a numeric code read through getCode; the codes are not
 * contiguous, and callers raise them through ObsalioException, as AppConfig does.
 */
package com.obsalio.mobile;

public enum ErrorCode {

    EC_IO_EXCEPTION(101),
    EC_NULL_EXCEPTION(102),
    EC_HTTP_PROTOCOL_EXCEPTION(103),
    EC_INVALID_JSON(105),
    EC_UNSUPPORTED_ENCODING(109),
    EC_LIMIT_EXCEEDED(111),
    EC_ACCOUNT_TYPE_LIMIT(112),
    EC_REQUIRED_FIELD(131),
    EC_INVALID_KEY(133),
    EC_INVALID_LATITUDE(171),
    EC_INVALID_LONGITUDE(172),
    EC_PUSH_MESSAGE_EMPTY(201),
    EC_PUSH_MESSAGE_LIMIT(202),
    EC_PUSH_ERROR(203),
    EC_PUSH_DEVICE_NOT_REGISTERED(204);

    private final int code;

    ErrorCode(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }
}

/*
 * Carries a Backend outcome: data holds the payload or, for an error, the numeric code boxed as an
 * Integer. Callback.onData routes any Result with a non-null error to onError.
 */
package app.ui;

import java.util.Date;

public class Result
{
    public Object data = null;
    public Date date;
    /** Error message for onError; null on success. */
    public String error;

    public static final int ERROR_CODE = 1;
    public static final int SERVER_ERROR = 2;
    public static final Result DATA_EXCEPTION = new Result(3, "data_exception");
    public static final Result REQUEST_FAIL = new Result(4, "request_fail");

    public Result()
    {
    }

    public Result(Object data)
    {
        this.data = data;
    }

    public Result(int code, String error)
    {
        this.data = code;
        this.error = error;
    }
}

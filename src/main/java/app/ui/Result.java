package app.ui;

import java.util.Date;

/**
 * Wrapper passed to Callback.onSuccess; data is null unless it is set.
 */
public class Result
{
    public Object data = null;
    public Date date;

    public Result()
    {
    }

    public Result(Object data)
    {
        this.data = data;
    }
}

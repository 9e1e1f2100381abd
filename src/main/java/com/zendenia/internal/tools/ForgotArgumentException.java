/*
 * Unchecked exception whose no-argument form carries a default message about a data object missing
 * from a Bundle or Intent; the other constructors pass their arguments to RuntimeException.
 */
package com.zendenia.internal.tools;

public class ForgotArgumentException extends RuntimeException
{
    public ForgotArgumentException()
    {
        super("Forgot to add a data object to the Bundle/Intent?");
    }

    public ForgotArgumentException(String detailMessage, Throwable throwable)
    {
        super(detailMessage, throwable);
    }

    public ForgotArgumentException(Throwable throwable)
    {
        super(throwable);
    }

    public ForgotArgumentException(String detailMessage)
    {
        super(detailMessage);
    }
}

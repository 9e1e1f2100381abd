/*
 * Writes log lines under one tag. v, d, e, i and timeStamp prefix the message with the method,
 * file and line of one stack frame, while simple and model log without it. dumpIntent logs each
 * extra of an intent through i.
 */
package com.zendenia.internal.tools;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zendenia.internal.models.DataObject;

import java.util.Iterator;
import java.util.Set;

/**
 *
 * This class is meant as a wrapper for the standard Log class which helps in debugging for some of
 * the most common quick uses
 *
 * */
public class RWLog
{

    private static final String TAG = "RW";

    public static void v(String message)
    {
        Log.v(TAG, buildStackTraceMessage(message));
    }

    public static void d(String message)
    {
        Log.d(TAG, buildStackTraceMessage(message));
    }

    public static void e(String message)
    {
        Log.e(TAG, buildStackTraceMessage(message));
    }

    public static void i(String message)
    {
        Log.i(TAG, buildStackTraceMessage(message));
    }

    public static void simple(String message)
    {
        Log.i(TAG, message);
    }

    public static void model(DataObject dataObject)
    {
        String output;
        // A null object goes to the second branch, where string concatenation prints it as
        // "DataObject = null".
        if(dataObject != null)
            output = dataObject.getClass().getSimpleName() + " = " + dataObject.toString();
        else
            output = "DataObject = " + dataObject;

        Log.v(TAG, output);
    }

    public static void timeStamp(String message)
    {
         Log.i(TAG, buildStackTraceMessage(message + " - Timestamp - " + System.currentTimeMillis()));
    }

    public static void dumpIntent(Intent i)
    {
        Bundle bundle = i.getExtras();
        // An intent with no extras logs nothing, not even the start and end markers.
        if (bundle != null)
        {
            Set<String> keys = bundle.keySet();
            Iterator<String> it = keys.iterator();
            i("Dumping Intent start");
            while (it.hasNext())
            {
                String key = it.next();
                // Because i is called from here, the stack is one frame deeper than for a direct
                // call, so the reported frame shifts by one.
                i("[" + key + "=" + bundle.get(key)+"]");
            }
            i("Dumping Intent end");
        }
    }

    private static String buildStackTraceMessage(String message)
    {
        StackTraceElement[] elems = Thread.currentThread().getStackTrace();

        // Stacks of six frames or fewer get a plain message with no location.
        if(elems.length <= 6)
        {
            return "Unable to get stacktrace" + "\n" +
                   "Message - " + message;
        }
        else
        {
            String temp = "Log called by"+"\n";
            // The loop runs once, with x equal to 4, so only the frame at index 4 of the current
            // thread's stack is printed.
            for(int x=4;x>3;x--)
            {
                StackTraceElement e = elems[x];
                temp += "-> method-["+e.getMethodName()+"], class-["+e.getFileName()+"], line-["+e.getLineNumber()+"]"+"\n";
            }

            temp+= "Message - " + message;
            return temp;
        }
    }

}

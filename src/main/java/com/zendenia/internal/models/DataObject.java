package com.zendenia.internal.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.Serializable;

/**
 * Base of the models: a model is parcelled and printed as its JSON, so it holds no instance fields
 * of its own that would show up in the models' JSON.
 */
public abstract class DataObject implements Parcelable, Serializable
{
    private static final Gson GSON = new Gson();

    public static final Parcelable.Creator<DataObject> CREATOR = new Parcelable.Creator<DataObject>()
    {
        @Override
        public DataObject createFromParcel(Parcel source)
        {
            try
            {
                Class<?> type = Class.forName(source.readString());
                return (DataObject) GSON.fromJson(source.readString(), type);
            }
            catch (ClassNotFoundException e)
            {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public DataObject[] newArray(int size)
        {
            return new DataObject[size];
        }
    };

    public JsonElement toJsonElement()
    {
        return GSON.toJsonTree(this);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(getClass().getName());
        dest.writeString(GSON.toJson(this));
    }

    @Override
    public String toString()
    {
        return GSON.toJson(this);
    }
}

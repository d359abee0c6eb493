package com.velvenia.taskqueue;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * The type Task.Context&lt;T&gt; for a detail class T, so a queued message reads back with its
 * details typed.
 */
final class TaskType implements ParameterizedType
{
    private final Class<?> detailsType;

    TaskType(Class<?> detailsType)
    {
        this.detailsType = detailsType;
    }

    @Override
    public Type[] getActualTypeArguments()
    {
        // A new array on each call, so a caller that edits it leaves this type unchanged.
        return new Type[]{detailsType};
    }

    @Override
    public Type getRawType()
    {
        return Task.Context.class;
    }

    @Override
    public Type getOwnerType()
    {
        // Context is nested in Task, so Task is reported as the owner type.
        return Task.class;
    }
}

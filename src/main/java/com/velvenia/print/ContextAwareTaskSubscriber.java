/*
 * Sets up a per-task logging context, then runs the subclass handler. Annotated fields of the task
 * details are collected under their annotation values, and the event's correlation id is added.
 * The map is stored as JSON under "context" in the thread context, which is cleared afterwards
 * even if handling throws.
 */
package com.velvenia.print;

import com.velvenia.json.Json;
import com.velvenia.model.LogContextAttribute;
import com.velvenia.taskqueue.Task;
import com.velvenia.taskqueue.TaskSubscriber;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.RecordComponent;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.tinylog.ThreadContext;

public abstract class ContextAwareTaskSubscriber<E> implements TaskSubscriber<E> {
    private static Map<String, Object> getLogContextAttributes(Object obj) {
        // Keys come from the annotation value; two fields sharing a value make toMap throw
        // IllegalStateException.
        return FieldUtils.getFieldsListWithAnnotation(obj.getClass(), LogContextAttribute.class)
                .stream()
                .collect(Collectors.toMap(ContextAwareTaskSubscriber::getFieldName, f -> getFieldValue(obj, f)));
    }

    private static String getFieldName(Field field) {
        return field.getAnnotation(LogContextAttribute.class).value();
    }

    private static String getFieldValue(Object obj, Field field) {
        try {
            // Records are read through their component accessor methods.
            if (obj instanceof Record) {
                for (RecordComponent component : obj.getClass().getRecordComponents()) {
                    if (component.getName().equals(field.getName())) {
                        Method accessor = component.getAccessor();
                        return accessor.invoke(obj).toString();
                    }
                }
            }

            // Reached for non-records, or when no component matches; a null value or a field
            // reflection can't read ends in a RuntimeException.
            return field.get(obj).toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void handle(Task<E> task) {
        try {
            setupContext(task);
            handleTask(task);
        } finally {
            ThreadContext.clear();
        }
    }

    protected abstract void handleTask(Task<E> task);

    public void setupContext(Task<E> task) {
        Map<String, Object> attrs = getLogContextAttributes(task.getDetails());
        // Added after the annotated fields, so it overwrites any field also keyed "correlationId".
        attrs.put("correlationId", task.getEvent().getCorrelationId());
        attachContext(attrs);
    }

    public void attachContext(Map<String, Object> context) {
        ThreadContext.put("context", Json.fromObjectMap(context).toString());
    }
}

package com.huawei.updatesdk.cache;

import apkmanager.stringen.v1.StringDecoder;
import com.huawei.updatesdk.core.common.log.impl.writer.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * reflect tools
 */
public abstract class ReflectUtils {
    private static final String logTag = "";

    /**
     * get the class of element within collection
     *
     * @param field field
     * @return the element class, or null if it cannot be resolved
     */
    public static Class getElementClass(Field field) {
        int order = 0;
        if (Map.class.isAssignableFrom(field.getType())) {
            order = 1;
        } else if (List.class.isAssignableFrom(field.getType())) {
            order = 0;
        } else {
            return null;
        }

        return getTypeArgument(field, order);
    }

    /**
     * get the class of parameter type with the specific index
     *
     * @param field field
     * @param index index
     * @return the type argument class, or null if it cannot be resolved
     */
    private static Class getTypeArgument(Field field, int index) {
        Type gsonFieldType = field.getGenericType();

        if (gsonFieldType instanceof ParameterizedType) {
            Type[] types = ((ParameterizedType) gsonFieldType).getActualTypeArguments();
            if (null != types && types.length > index) {
                try {
                    if (types[index] instanceof Class) {
                        return (Class) types[index];
                    } else {
                        String className = types[index].toString();
                        int start = className.indexOf(StringDecoder.decodeString("").intern());
                        start = start < 0 ? 0 : start;
                        int end = className.indexOf(StringDecoder.decodeString("").intern());
                        end = end < 0 ? className.length() : end;
                        className = className.substring(start, end);
                        return Class.forName(className);
                    }
                } catch (ClassNotFoundException e) {
                    Logger.log(logTag, StringDecoder.decodeString("").intern() + e.getMessage());
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * get the fields of the specific class and its ancestors, skipping those whose name contains a marker
     *
     * @param clazz class
     * @return the fields of the class hierarchy
     */
    public static Field[] getAllFields(Class clazz) {
        Field[] superFields = null;
        if (clazz.getSuperclass() != null) {
            superFields = getAllFields(clazz.getSuperclass());
        }
        Field[] fields = clazz.getDeclaredFields();
        if (superFields != null && superFields.length > 0) {
            Field[] middleFields = new Field[superFields.length + fields.length];
            System.arraycopy(superFields, 0, middleFields, 0, superFields.length);
            System.arraycopy(fields, 0, middleFields, superFields.length, fields.length);
            fields = middleFields;
        }

        List<Field> targetList = new ArrayList<Field>();

        for (Field temp : fields) {
            if (temp.getName().indexOf(StringDecoder.decodeString("").intern()) < 0) {
                targetList.add(temp);
            }
        }

        if (targetList.size() != fields.length) {
            fields = new Field[targetList.size()];
            targetList.toArray(fields);
        }

        return fields;
    }
}

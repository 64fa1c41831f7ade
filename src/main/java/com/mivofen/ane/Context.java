package com.mivofen.ane;

import android.content.Intent;
import android.os.Bundle;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.mivofen.ane.utils.MetadataReader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extension context. Each registered function is exposed to the AS3 side under its name and calls
 * the method of this context that it maps to: the AS3 arguments are converted to the method's
 * parameter types, and its result back to an AS3 value.
 */
public class Context extends FREContext {
    public static final String ASYNC_FLASH_CALL = "asyncFlashCall";

    /**
     * When set, every function answers with an object holding "result", or "error" when the
     * method threw.
     */
    protected boolean generateResponseObject;

    private final ContextVersion version;
    private final Map<String, FREFunction> functions = new HashMap<String, FREFunction>();

    public Context() {
        this(ContextVersion.V1);
    }

    public Context(ContextVersion version) {
        this.version = version;
    }

    public ContextVersion getVersion() {
        return version;
    }

    protected void registerFunction(String name) {
        registerFunction(name, name);
    }

    protected void registerFunction(String exposedName, final String methodName) {
        functions.put(exposedName, new FREFunction() {
            @Override
            public FREObject call(FREContext context, FREObject[] args) {
                return invoke(methodName, args);
            }
        });
    }

    /**
     * Runs when the extension creates the context: resources are remapped first, then the
     * context initializes.
     */
    void init() {
        ResourcesRemapper remapper = getResourcesRemapper();
        if (remapper != null)
            remapper.remap(getActivity(), new MetadataReader(getActivity()).getBoolean(ResourcesRemapper.VERBOSE_METADATA_KEY));
        initContext();
    }

    protected void initContext() {
    }

    protected ResourcesRemapper getResourcesRemapper() {
        return null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        return functions;
    }

    @Override
    public void dispose() {
        functions.clear();
        Extension.removeContext(this);
    }

    /**
     * Calls the AS3 function through a status event. The two closures, when given, are the AS3
     * side's callbacks for the function's result and error.
     */
    public void asyncFlashCall(Closure onResult, Closure onError, String function, Object... args) {
        try {
            JSONObject call = new JSONObject();
            call.put("function", function);
            call.put("args", toJson(args));
            call.putOpt("onResult", onResult != null ? onResult.getId() : null);
            call.putOpt("onError", onError != null ? onError.getId() : null);
            dispatchStatusEventAsync(ASYNC_FLASH_CALL, call.toString());
        } catch (Exception e) {
            Extension.fail(e, "Error calling %s", function);
        }
    }

    private FREObject invoke(String methodName, FREObject[] args) {
        Object result;
        Throwable error = null;
        try {
            Method method = findMethod(methodName, args.length);
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++)
                values[i] = fromAs3(i < args.length && args[i] != null ? args[i].getValue() : null, types[i]);
            result = toAs3(method.invoke(this, values));
        } catch (InvocationTargetException e) {
            error = e.getCause();
            result = null;
        } catch (Exception e) {
            error = e;
            result = null;
        }
        if (error != null)
            Extension.fail(error, "Error calling function %s", methodName);
        if (!generateResponseObject)
            return FREObject.newObject(result);
        Map<String, Object> response = new HashMap<String, Object>();
        if (error != null)
            response.put("error", String.valueOf(error.getMessage()));
        else
            response.put("result", result);
        return FREObject.newObject(response);
    }

    /**
     * The public method with that name and as many parameters as there are arguments; else the
     * first one with that name, with missing arguments read as null.
     */
    private Method findMethod(String name, int argumentCount) throws NoSuchMethodException {
        Method found = null;
        for (Method method : getClass().getMethods()) {
            if (!method.getName().equals(name))
                continue;
            if (method.getParameterTypes().length == argumentCount)
                return method;
            if (found == null)
                found = method;
        }
        if (found == null)
            throw new NoSuchMethodException(name);
        return found;
    }

    private Object fromAs3(Object value, Class<?> type) {
        if (type == int.class || type == Integer.class)
            return value == null ? (type.isPrimitive() ? 0 : null) : toNumber(value).intValue();
        if (type == long.class || type == Long.class)
            return value == null ? (type.isPrimitive() ? 0L : null) : toNumber(value).longValue();
        if (type == double.class || type == Double.class)
            return value == null ? (type.isPrimitive() ? 0d : null) : toNumber(value).doubleValue();
        if (type == boolean.class || type == Boolean.class)
            return value == null ? (type.isPrimitive() ? false : null) : Boolean.valueOf(String.valueOf(value));
        if (value == null)
            return null;
        if (type == String.class)
            return String.valueOf(value);
        if (type == Closure.class)
            return new Closure(this, String.valueOf(value));
        if (type == Bundle.class)
            return toBundle((Map<?, ?>) value);
        if (type.isArray()) {
            List<?> list = (List<?>) value;
            Object array = Array.newInstance(type.getComponentType(), list.size());
            for (int i = 0; i < list.size(); i++)
                Array.set(array, i, fromAs3(list.get(i), type.getComponentType()));
            return array;
        }
        return value;
    }

    private static Number toNumber(Object value) {
        return value instanceof Number ? (Number) value : Double.valueOf(String.valueOf(value));
    }

    private static Bundle toBundle(Map<?, ?> map) {
        Bundle bundle = new Bundle();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            String key = String.valueOf(entry.getKey());
            Object value = entry.getValue();
            if (value instanceof Integer)
                bundle.putInt(key, (Integer) value);
            else if (value instanceof Number)
                bundle.putDouble(key, ((Number) value).doubleValue());
            else if (value instanceof Boolean)
                bundle.putBoolean(key, (Boolean) value);
            else if (value instanceof Map)
                bundle.putBundle(key, toBundle((Map<?, ?>) value));
            else if (value != null)
                bundle.putString(key, String.valueOf(value));
        }
        return bundle;
    }

    /**
     * A native value as the AS3 side holds it: collections and arrays become lists, maps and
     * bundles objects, dates their milliseconds and closures their ids.
     */
    static Object toAs3(Object value) {
        if (value instanceof Closure)
            return ((Closure) value).getId();
        if (value instanceof Date)
            return ((Date) value).getTime();
        if (value instanceof Bundle) {
            Map<String, Object> map = new HashMap<String, Object>();
            for (String key : ((Bundle) value).keySet())
                map.put(key, toAs3(((Bundle) value).get(key)));
            return map;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<String, Object>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
                map.put(String.valueOf(entry.getKey()), toAs3(entry.getValue()));
            return map;
        }
        if (value instanceof Collection)
            value = ((Collection<?>) value).toArray();
        if (value != null && value.getClass().isArray()) {
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < Array.getLength(value); i++)
                list.add(toAs3(Array.get(value, i)));
            return list;
        }
        return value;
    }

    /**
     * The arguments of a call to the AS3 side, as JSON.
     */
    static JSONArray toJson(Object[] args) throws Exception {
        return (JSONArray) JSONObject.wrap(toAs3(args));
    }
}

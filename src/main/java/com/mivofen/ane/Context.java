package com.mivofen.ane;

import android.content.Intent;
import android.os.Bundle;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.fre.FREArray;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Extension context. Each registered function is exposed to the AS3 side under its name and calls
 * the method of this context that it maps to: the AS3 arguments are converted to the method's
 * parameter types, and its result back to an AS3 value. The context gets the results of the
 * activities that it starts through AndroidActivityWrapper, from its start until it is disposed.
 */
public class Context extends FREContext implements AndroidActivityWrapper.ActivityResultCallback {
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
        AndroidActivityWrapper.GetAndroidActivityWrapper().addActivityResultListener(this);
    }

    protected void initContext() {
    }

    protected ResourcesRemapper getResourcesRemapper() {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        return functions;
    }

    @Override
    public void dispose() {
        functions.clear();
        AndroidActivityWrapper.GetAndroidActivityWrapper().removeActivityResultListener(this);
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
                values[i] = fromAs3(i < args.length ? args[i] : null, types[i]);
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
        try {
            if (!generateResponseObject)
                return toFREObject(result);
            FREObject response = FREObject.newObject("Object", null);
            if (error != null)
                response.setProperty("error", FREObject.newObject(String.valueOf(error.getMessage())));
            else
                response.setProperty("result", toFREObject(result));
            return response;
        } catch (Exception e) {
            Extension.fail(e, "Error returning the result of %s", methodName);
            return null;
        }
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

    /**
     * An AS3 argument as the parameter type. A Bundle arrives as its JSON text; a null argument
     * gives null, or the default of a primitive type.
     */
    private Object fromAs3(FREObject value, Class<?> type) throws Exception {
        if (value == null)
            return type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0) : null;
        if (type == int.class || type == Integer.class)
            return value.getAsInt();
        if (type == long.class || type == Long.class)
            return (long) value.getAsDouble();
        if (type == double.class || type == Double.class)
            return value.getAsDouble();
        if (type == boolean.class || type == Boolean.class)
            return value.getAsBool();
        if (type == String.class)
            return value.getAsString();
        if (type == Closure.class)
            return new Closure(this, value.getAsString());
        if (type == Bundle.class)
            return toBundle(new JSONObject(value.getAsString()));
        if (type.isArray()) {
            FREArray list = (FREArray) value;
            Object array = Array.newInstance(type.getComponentType(), (int) list.getLength());
            for (int i = 0; i < list.getLength(); i++)
                Array.set(array, i, fromAs3(list.getObjectAt(i), type.getComponentType()));
            return array;
        }
        return value;
    }

    private static Bundle toBundle(JSONObject json) throws Exception {
        Bundle bundle = new Bundle();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof Integer)
                bundle.putInt(key, (Integer) value);
            else if (value instanceof Number)
                bundle.putDouble(key, ((Number) value).doubleValue());
            else if (value instanceof Boolean)
                bundle.putBoolean(key, (Boolean) value);
            else if (value instanceof JSONObject)
                bundle.putBundle(key, toBundle((JSONObject) value));
            else if (value != JSONObject.NULL)
                bundle.putString(key, String.valueOf(value));
        }
        return bundle;
    }

    /**
     * A value as toAs3 gives it, as an FREObject: a list becomes an AS3 Array and a map an AS3
     * Object with its properties set.
     */
    static FREObject toFREObject(Object value) throws Exception {
        if (value == null)
            return null;
        if (value instanceof Map) {
            FREObject object = FREObject.newObject("Object", null);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
                object.setProperty(String.valueOf(entry.getKey()), toFREObject(entry.getValue()));
            return object;
        }
        if (value instanceof List) {
            List<?> list = (List<?>) value;
            FREArray array = FREArray.newArray(list.size());
            for (int i = 0; i < list.size(); i++)
                array.setObjectAt(i, toFREObject(list.get(i)));
            return array;
        }
        if (value instanceof Integer)
            return FREObject.newObject((Integer) value);
        if (value instanceof Number)
            return FREObject.newObject(((Number) value).doubleValue());
        if (value instanceof Boolean)
            return FREObject.newObject((Boolean) value);
        return FREObject.newObject(String.valueOf(value));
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

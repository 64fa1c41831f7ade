package com.mivofen.ane;

import org.json.JSONObject;

/**
 * An AS3 function handed to a native function as an argument. The AS3 side passes its id; invoking
 * it sends a "closure" status event that carries the id and the arguments.
 */
public class Closure {
    public static final String STATUS_CODE = "closure";

    private final Context context;
    private final String id;

    public Closure(Context context, String id) {
        this.context = context;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void asyncInvoke(Object... args) {
        try {
            JSONObject call = new JSONObject();
            call.put("closure", id);
            call.put("args", Context.toJson(args));
            context.dispatchStatusEventAsync(STATUS_CODE, call.toString());
        } catch (Exception e) {
            Extension.fail(e, "Error invoking closure %s", id);
        }
    }
}

// Stand-in for the AIR runtime's FREObject (com.adobe.fre), which no registry serves.
package com.adobe.fre;

/** One ActionScript value crossing to or from Java. */
public class FREObject {
    private final Object value;

    private FREObject(Object value) {
        this.value = value;
    }

    public static FREObject newObject(String value) {
        return new FREObject(value);
    }

    public static FREObject newObject(boolean value) {
        return new FREObject(value);
    }

    /** Throws, as the runtime does, when the value is not a String (null is a String here). */
    public String getAsString() {
        if (value == null || value instanceof String) {
            return (String) value;
        }
        throw new IllegalStateException("type mismatch: " + value.getClass().getSimpleName() + " is not a String");
    }

    public boolean getAsBool() {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        throw new IllegalStateException("type mismatch: " + value + " is not a Boolean");
    }
}

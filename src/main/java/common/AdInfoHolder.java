package common;

/**
 * The styleable attribute set that the clock views read through obtainStyledAttributes. They
 * define no custom attributes, so it is empty.
 */
public class AdInfoHolder {
    public static final int[] styleable = new int[0];
}

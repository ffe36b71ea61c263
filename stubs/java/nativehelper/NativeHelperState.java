package nativehelper;

/**
 * Part of the native_helper stand-in: reads back what the library keeps.
 */
public class NativeHelperState {
    public static native Object keptAssetManager();
}

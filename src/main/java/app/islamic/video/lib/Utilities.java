package app.islamic.video.lib;

/**
 * Declares no fields or methods, so it offers only the default constructor.
 */
public class Utilities {
}

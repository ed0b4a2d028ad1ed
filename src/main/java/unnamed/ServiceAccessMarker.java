package unnamed;

/**
 * Marker argument of RecognitionCallbackAdapter's public constructor; it has no members.
 */
public class ServiceAccessMarker {
}

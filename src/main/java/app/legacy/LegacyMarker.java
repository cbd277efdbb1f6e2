/*
 * Empty deprecated final class with no fields, methods or behavior.
 */
package app.legacy;

@Deprecated
public final class LegacyMarker{

}

/*
 * Abstract base for options that hands null to the StubBase constructor.
 */
package ads;

public abstract class BaseOption extends StubBase implements OptionContract {
    public static final int DEFAULT_VALUE = 0;

    protected BaseOption() {
        super(null);
    }
}

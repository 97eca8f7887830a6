/*
 * An empty final class that declares no fields, constructors or methods.
 */
package lanvara.inputmethod;

public final class Placeholder {
}

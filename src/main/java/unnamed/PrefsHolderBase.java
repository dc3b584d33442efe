package unnamed;

/**
 * Base of the holders PrefsUtil keeps for its stores; it has no members of its own.
 */
public abstract class PrefsHolderBase {
}

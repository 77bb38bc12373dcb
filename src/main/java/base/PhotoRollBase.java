package base;

/**
 * Declares no members of its own beyond ViewBase.
 */
public abstract class PhotoRollBase extends ViewBase {
}

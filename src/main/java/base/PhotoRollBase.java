/*
 * Declares an abstract subclass of ViewBase that adds no members of its own.
 */
package base;

import com.soltalor.launcher.view.ViewBase;

public abstract class PhotoRollBase extends ViewBase {
}

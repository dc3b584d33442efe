/*
 * Callback for an action on one item; the target arrives untyped, so receivers cast it.
 */
package unnamed;

public interface ItemActionListener {
    void onItemAction(Object target);
}

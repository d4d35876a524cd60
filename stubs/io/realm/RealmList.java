// Stand-in for the Realm database (not served by any registry here): an unmanaged list, a plain
// ArrayList with Realm's first() and last().
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
        super();
    }

    /** First element; IndexOutOfBoundsException when the list is empty. */
    public E first() {
        if (isEmpty()) throw new IndexOutOfBoundsException("The list is empty.");
        return get(0);
    }

    /** Last element; IndexOutOfBoundsException when the list is empty. */
    public E last() {
        if (isEmpty()) throw new IndexOutOfBoundsException("The list is empty.");
        return get(size() - 1);
    }
}

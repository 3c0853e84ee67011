/*
 * A growable object array in which items is the storage and size is the count in use. add and
 * insertAt call grow when the array is full, and removeAt shifts later entries left and nulls the
 * freed slot.
 */
package unnamed;

public final class ObjectList
{
    /* List of elements. */
    public Object[] items;
    public int size;

    public ObjectList(int maxLength) {

        // A zero or negative capacity falls back to 10, so the array is never zero length and
        // doubling in grow always adds room.
        if (maxLength <= 0) {
            maxLength = 10;
        }

        items = new Object[maxLength];
        size = 0;
    }

    public final int indexOf(Object key, int start) {

        if (key == null) {
            /* Prevent NullPointer exception. */
            return -1;
        }

        // The search calls key.equals on each slot from start up to size, so null slots only fail
        // to match, and a start at or past size returns -1.
        for (int i = start; i < size; i++)
        {
            if (key.equals(items[i])) {
                return i;
            }
        }

        return -1;
    }

    public final int removeAt(int pos) {

        if ((pos >= size) || (pos < 0)) {
            /* Array index out of bounds. */
            return -1;
        }

        int shift;

        // The entries after pos move left by one. For example, size 5 and pos 1 moves 3 entries.
        if ((shift = size - pos - 1) > 0) {
            System.arraycopy(items, pos + 1, items, pos, shift);
        }

        items[--size] = null;

        return 0;
    }

    public final int insertAt(Object newElement, int pos) {

        int len = size + 1;

        /* Array index out of bounds. */
        if (pos >= len) return -1;

        if (len > items.length) {
            grow(len);
        }
        // A pos equal to size appends after moving zero entries.
        System.arraycopy(items, pos, 
                         items, pos + 1, (size - pos));

        items[pos] = newElement;
        size++;

        return 0;
    }

    public final void add(Object newElement) {

        int len;

        if ((len = size + 1) > items.length) {
            grow(len);
        }

        items[size++] = newElement;
    }

    private void grow(int len) {

        int currLen;
        int newLen;
        Object[] tmp;

        currLen = this.items.length;
        tmp = this.items;

        // The length doubles unless that still falls short of len. For example, 1 slot needing 2
        // becomes 2.
        if ((newLen = currLen * 2) < len) {
            newLen = len;
        }

        this.items = new Object[newLen];
        System.arraycopy(tmp, 0, this.items, 0, this.size);
    }
}

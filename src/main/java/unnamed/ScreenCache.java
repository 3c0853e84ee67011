/*
 * Keeps menus in a doubly linked list ordered from newest to oldest. put adds at the newest end,
 * first evicting the oldest node when size() equals capacity. get searches from the newest end and
 * moves a hit to the front by unlinking it and putting a new node with the same key and value.
 * size() walks the whole list on every put.
 */
package unnamed;

// Least-recently-used cache of menus keyed by name, holding at most capacity entries
public final class ScreenCache {
    /**
     * first is the most recently used node and last the oldest. older links toward older
     * nodes and newer toward newer ones.
     */
    private TreeNode first;
    private TreeNode last;
    private int capacity;

    public ScreenCache(int c) {
        capacity = c;
        first = null;
        last = null;
    }

    private int size() {
        TreeNode n = first;
        int count = 0;
        while (n != null) {
            n = n.older;
            count++;
        }
        return count;
    }

    private boolean isEmpty() {
        if (first == null) {
            return true;
        }
        return false;
    }

    public final void put(String key, ListMenu n) {
        TreeNode node = new TreeNode(key, n);
        // After a get has unlinked a node, the list holds capacity-1 nodes, so the re-put evicts
        // nothing.
        if (size() == capacity) {
            removeOldest();
        }
        if (isEmpty()) {
            last = node;
        } else {
            first.newer = node;
        }
        // put does not look for an existing key: a key put twice leaves two nodes, and get returns
        // the newer one.
        node.older = first;
        first = node;
    }

    private TreeNode removeOldest() {
        if (isEmpty()) {
            return null;
        }
        TreeNode oldest = last;
        if (first.older == null) {
            first = null;
        } else {
            // The second-oldest node becomes the oldest, so its older link is cleared.
            last.newer.older = null;
        }
        last = last.newer;
        return oldest;
    }

    private TreeNode unlink(String key) {
        if (isEmpty()) {
            return null;
        }
        TreeNode n = first;
        while (!n.name.equals(key)) {
            if ((n = n.older) == null) {
                return null;
            }
        }
        if (n == first) {
            first = n.older;
        } else {
            n.newer.older = n.older;
        }
        if (n == last) {
            last = n.newer;
        } else {
            n.older.newer = n.newer;
        }
        return n;
    }

    public final ListMenu get(String key) {
        if (isEmpty()) {
            return null;
        }
        TreeNode n = first;
        while (!n.name.equals(key)) {
            if ((n = n.older) == null) {
                return null;
            }
        }
        if (n != first) {
            unlink(key);
            put(key, n.value);
        }
        return n.value;
    }
}

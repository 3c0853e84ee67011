package unnamed;

/**
 * One line of a phrase list: the phrase, the codes of its characters and its pinyin.
 */
public final class ListEntry {
    public String label;
    public String characters;
    public String pinyin;

    public ListEntry(String label, String id, String icon) {
        this.label = label;
        this.characters = id;
        this.pinyin = icon;
    }
}

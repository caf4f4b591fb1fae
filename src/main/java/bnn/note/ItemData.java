package bnn.note;

/**
 * One item row as the item adapters show it. The item text is set as either item or text, and
 * the mark as either marked or important: each pair shares one value.
 */
public class ItemData {
    private String uuid;
    private String text;
    private int marked;
    private int reminder;
    private String listId;
    private String listName;
    private int status;
    private int selected;

    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getItem() { return text; }
    public void setItem(String item) { this.text = item; }

    public int getMarked() { return marked; }
    public void setMarked(int marked) { this.marked = marked; }
    public int getImportant() { return marked; }
    public void setImportant(int important) { this.marked = important; }

    public int getReminder() { return reminder; }
    public void setReminder(int reminder) { this.reminder = reminder; }

    public String getListId() { return listId; }
    public void setListId(String listId) { this.listId = listId; }

    public String getListName() { return listName; }
    public void setListName(String listName) { this.listName = listName; }

    public void setStatus(int status) { this.status = status; }

    public void setSelected(int selected) { this.selected = selected; }
}

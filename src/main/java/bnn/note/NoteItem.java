/*
 * Holds a note's text, the name of its list and a status code, with public getters and
 * package-private setters; text and list name start null and status starts at 0.
 */
package bnn.note;

public class NoteItem {

    private String text = null;
    private String listName = null;
    private int status = 0;

    public NoteItem(){
    }

    public String getText() {
        return text;
    }

    public int getStatus() {
        return status;
    }

    public String getListName() {
        return listName;
    }

    void setText(String text) {
        this.text = text;
    }

    void setStatus(int status) {
        this.status = status;
    }

    void setListName(String listname) {
        this.listName = listname;
    }

    void setUuid(String uuid) {}
    void setReminder(int reminder) {}
    void setImportant(int important) {}

}

// Stand-in for the Bukkit 1.12 API (not the real library): only what the plugins here call.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A class here, while Bukkit's BookMeta is an interface the server implements; Bukkit's setTitle
 * also returns a boolean, where this one returns nothing.
 */
public class BookMeta extends ItemMeta {
    private static final long serialVersionUID = 1L;
    private String title;
    private String author;
    private List<String> pages = new ArrayList<>();

    public void setTitle(String title) { this.title = title; }
    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public List<String> getPages() { return new ArrayList<>(pages); }
    public void setPages(List<String> pages) { this.pages = new ArrayList<>(pages); }

    @Override
    public BookMeta clone() {
        BookMeta copy = (BookMeta) super.clone();
        copy.pages = new ArrayList<>(pages);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Objects.equals(title, ((BookMeta) o).title)
                && Objects.equals(author, ((BookMeta) o).author) && pages.equals(((BookMeta) o).pages);
    }

    @Override
    public int hashCode() { return Objects.hash(super.hashCode(), title, author, pages); }

    @Override
    public String toString() { return "\"" + title + "\" " + pages.size() + " pages " + super.toString(); }
}

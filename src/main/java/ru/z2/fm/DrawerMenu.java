/*
 * Holds one drawer menu entry: its id, group id, image resource, title and url, all set by the
 * constructor and public.
 */
package ru.z2.fm;

public class DrawerMenu {
    public int id;
    public int group_id;
    public int image;
    public String title;
    public String url;

    public DrawerMenu(int id, String title, String url, int group_id, int image) {
        this.id = id;
        this.group_id = group_id;
        this.image = image;
        this.title = title;
        this.url = url;
    }
}

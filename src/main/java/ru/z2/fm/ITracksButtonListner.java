/*
 * Handlers for the menu actions of a track row, each given that row's list position.
 */
package ru.z2.fm;

public interface ITracksButtonListner {
    void onFavClick(int position);
    void onDownloadClick(int position);
    void onDownloadClick2(int position);
}

package com.mivorio.dev836041.app1047480;

/**
 * Fallback used when no track info is available: it shows dialog 2 with the item's title and
 * details only.
 */
final class Podcast_1579447134_2f2f76515f$17 implements Runnable {
    final Podcast_1579447134_2f2f76515f podcast;
    final AudioItem item;

    Podcast_1579447134_2f2f76515f$17(Podcast_1579447134_2f2f76515f podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void run() {
        podcast.removeDialog(3);
        Podcast_1579447134_2f2f76515f.access$4200(podcast);
        Podcast_1579447134_2f2f76515f.access$4400(podcast);
        podcast.infoTitle = this.item.title;
        // The artist, album, genre and notes fields are cleared so values from an earlier track do
        // not carry over.
        podcast.infoArtist = "";
        podcast.infoAlbum = "";
        podcast.infoGenre = "";
        podcast.infoNotes = "";
        podcast.infoDetails = this.item.details;
        Podcast_1579447134_2f2f76515f.access$4000(podcast);
        podcast.trackInfoChanged = true;
        podcast.showDialog(2);
    }
}

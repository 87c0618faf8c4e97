package com.welrefen.player.jsonModels;

/** The worker's answer to getStatusVideo: the conversion's status. */
public class ProccessDownload extends ServiceData {
}

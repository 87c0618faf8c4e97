package com.welrefen.player.jsonModels;

/** The answer to processVideo and getDownloadVideoFilename: the result page id in dPageId. */
public class RedirectDownload extends ServiceData {
}

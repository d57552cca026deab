package com.telraren.eitvcloudapi.model.downloads;

/** Download data of a media file. */
public class DownloadInfo {
}

package com.peldeza.logic;

/**
 * 应用推荐下载：下载Intent中"DownloadUrl"给出的APK，带进度通知，完成后打开安装界面。
 * 下载过程与DownloadApk相同；作为单独的Service，停止它只结束推荐应用的下载。
 */
public class AppRecommendDownload extends DownloadApk {
}

// Stand-in for Umeng social's SnsPlatform: the share-board entry a ShareBoardlistener is handed (the app reads nothing from it).
package com.umeng.socialize.shareboard;

public class SnsPlatform {
}

package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (not served by any registry; its map view needs native renderers): where the map shows its logo.
 */
public enum LogoPosition {
    logoPostionleftBottom, logoPostionleftTop, logoPostionCenterBottom, logoPostionCenterTop, logoPostionRightBottom, logoPostionRightTop
}

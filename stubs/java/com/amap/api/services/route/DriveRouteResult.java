package com.amap.api.services.route;

/**
 * Stand-in for the AMap search SDK: a route result of a kind the app never asks for.
 */
public class DriveRouteResult {
}

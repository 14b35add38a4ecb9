/*
 * Two target states for the toolbar navigation icon animation in EasyMapSearchController.
 */
package com.beldario.appid1585.map_module.easymap;

enum NavIconState { BURGER, ARROW }

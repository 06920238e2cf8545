// Stand-in for the cloud-game engine SDK (not the vendor's code): only the members this project calls.
package com.welinkpaas.gamesdk.entity;

/** Named by the project's unused interfaces only. */
public class WLUpdateBase {
}

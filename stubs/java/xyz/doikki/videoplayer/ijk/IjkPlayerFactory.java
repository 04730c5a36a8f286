/*
 * Stand-in for DKPlayer's ijk module (xyz.doikki.android.dkplayer:player-ijk, which no registry
 * serves): makes the IjkPlayer of this folder for a VideoView.
 */
package xyz.doikki.videoplayer.ijk;

import android.content.Context;

import xyz.doikki.videoplayer.player.PlayerFactory;

public class IjkPlayerFactory extends PlayerFactory<IjkPlayer> {

    @Override
    public IjkPlayer createPlayer(Context context) {
        return new IjkPlayer(context);
    }
}

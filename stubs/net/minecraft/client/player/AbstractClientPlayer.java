// Stand-in for Minecraft's AbstractClientPlayer: the host sets each field.
package net.minecraft.client.player;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class AbstractClientPlayer {
    public Vec3 eyePosition;
    public float xRot;
    public float yHeadRot;
    public float yHeadRotO;
    public boolean removed;
    public boolean spectator;
    public boolean invisible;
    public ItemStack useItem = ItemStack.EMPTY;

    public AbstractClientPlayer(Vec3 eyePosition, float xRot, float yHeadRot) {
        this.eyePosition = eyePosition;
        this.xRot = xRot;
        this.yHeadRot = yHeadRot;
        this.yHeadRotO = yHeadRot;
    }

    public boolean isRemoved() {
        return removed;
    }

    public boolean isSpectator() {
        return spectator;
    }

    public boolean isInvisible() {
        return invisible;
    }

    /** The scene is still, so the partial tick changes nothing. */
    public Vec3 getEyePosition(float partialTick) {
        return eyePosition;
    }

    public float getXRot(float partialTick) {
        return xRot;
    }

    public boolean isUsingItem() {
        // Any stack but EMPTY means in use, unlike Minecraft's flag.
        return useItem != ItemStack.EMPTY;
    }

    public ItemStack getUseItem() {
        return useItem;
    }
}

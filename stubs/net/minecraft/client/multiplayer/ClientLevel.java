// Stand-in for Minecraft's ClientLevel: players and solid unit blocks placed by the host; clip tests a segment against the blocks.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class ClientLevel {
    private final List<AbstractClientPlayer> players = new ArrayList<>();
    private final Set<List<Integer>> blocks = new HashSet<>();

    public List<AbstractClientPlayer> players() {
        return players;
    }

    /** Host part: a solid block filling x to x+1, y to y+1, z to z+1. */
    public void setBlock(int x, int y, int z) {
        blocks.add(List.of(x, y, z));
    }

    /** The first block whose faces the segment meets, else a miss at the segment's end. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 delta = context.getTo().subtract(from);
        double nearest = Double.POSITIVE_INFINITY;
        // Only unit cubes from setBlock block; Minecraft uses each block's collision shape.
        for (List<Integer> block : blocks) {
            double enter = 0;
            double exit = 1;
            double[] start = {from.x, from.y, from.z};
            double[] step = {delta.x, delta.y, delta.z};
            for (int axis = 0; axis < 3; axis++) {
                double low = block.get(axis);
                if (step[axis] == 0) {
                    if (start[axis] < low || start[axis] > low + 1) {
                        exit = -1;
                    }
                    continue;
                }
                double first = (low - start[axis]) / step[axis];
                double second = (low + 1 - start[axis]) / step[axis];
                enter = Math.max(enter, Math.min(first, second));
                exit = Math.min(exit, Math.max(first, second));
            }
            if (enter <= exit) {
                nearest = Math.min(nearest, enter);
            }
        }
        return nearest == Double.POSITIVE_INFINITY
                ? new BlockHitResult(HitResult.Type.MISS, context.getTo())
                : new BlockHitResult(HitResult.Type.BLOCK, from.add(delta.scale(nearest)));
    }
}

// Stand-in for Minecraft's LevelRenderState, which carries Fabric's per-key render data.
package net.minecraft.client.renderer.state;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.FabricRenderState;
import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;

public class LevelRenderState implements FabricRenderState {
    private final Map<RenderStateDataKey<?>, Object> data = new HashMap<>();

    @Override
    public <T> void setData(RenderStateDataKey<T> key, T value) {
        data.put(key, value);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getData(RenderStateDataKey<T> key) {
        return (T) data.get(key);
    }
}

// Stand-in for Fabric API's FabricRenderState: values kept per key on a render state.
package net.fabricmc.fabric.api.client.rendering.v1;

public interface FabricRenderState {
    <T> void setData(RenderStateDataKey<T> key, T value);

    <T> T getData(RenderStateDataKey<T> key);
}

package com.dalridex.capes.client;

import com.dalridex.capes.client.gui.CapeSlotWidget;
import com.dalridex.capes.client.resources.TrustedPackMount;
import com.google.gson.Gson;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_490;

/**
 * Точка входа клиента: каталог и резолвер на базовом URL из системного свойства
 * <code>itdcapes.baseUrl</code> (пусто — адрес по умолчанию), монтирование паков, сеть,
 * слот плаща в инвентаре и сброс сессии при входе на сервер.
 */
public final class ItdCapesClient implements ClientModInitializer {
    public static final Gson GSON = new Gson();

    @Override
    public void onInitializeClient() {
        String baseUrl = System.getProperty("itdcapes.baseUrl");
        CapeCatalog.init(baseUrl);
        CapeResolver.init(baseUrl);
        TrustedPackMount.init();
        ItdCapesNet.init();
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            if (screen instanceof class_490 inventory) Screens.getButtons(screen).add(new CapeSlotWidget(inventory));
        });
        // Новый сервер — новая сессия: плащи, владение и push-режим прошлой сессии сбрасываются.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            CapeResolver.resetSession();
            CapeCatalog.resetSession();
        });
    }
}

// Stand-in for the cloud-game engine SDK (not the vendor's code): only the members this project calls.
package com.welinkpaas.bridge.listener;

/** Callbacks of a running game stream. */
public interface WLCGListener {
    void startGameError(int code, String businessCode, String message);

    void startGameInfo(int code, String msg);

    void startGameScreen();

    void showConfigView();

    void showGameStatisticsData(String data);

    void videoCodecError(String errorCode);

    void OnGamePadVibration(int userIndex, int leftMotorSpeed, int rightMotorSpeed);

    void onGameData(byte[] data);

    void onGameDataWithKey(String key, byte[] data);

    void onCursorData(String data);

    void onCursorPos(int x, int y);

    void onServerMessage(String[] message);
}

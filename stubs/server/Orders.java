package server;

class Orders {
    static void register() {
    }
}

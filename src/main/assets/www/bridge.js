// Native code answers each bridge call that takes a callback id through
// NativeBridge.resultForCallback(id, args).
var NativeBridge = {
    callbacks: {},
    nextId: 1,
    register: function (callback) {
        var id = NativeBridge.nextId++;
        NativeBridge.callbacks[id] = callback;
        return id;
    },
    resultForCallback: function (id, args) {
        var callback = NativeBridge.callbacks[id];
        delete NativeBridge.callbacks[id];
        if (callback) {
            callback.apply(null, args);
        }
    }
};

// Tells native code that the page's bridge is ready.
window.addEventListener('load', function () {
    CFNotification_.postNotificationWithName('CFLoaded');
});

function show(text) {
    document.getElementById('output').textContent = text;
}

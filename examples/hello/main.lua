-- An example game: a small Corona-style Runtime that prints the events it gets, and one module.
Runtime = { listeners = {} }

function Runtime:addEventListener(name, listener)
    self.listeners[name] = self.listeners[name] or {}
    table.insert(self.listeners[name], listener)
end

function Runtime:dispatchEvent(event)
    for _, listener in ipairs(self.listeners[event.name] or {}) do
        listener(event)
    end
end

Runtime:addEventListener("system", function(event)
    print("system event: " .. event.type .. (event.url and (" " .. event.url) or ""))
end)
Runtime:addEventListener("notification", function(event)
    print("notification event: " .. event.type)
end)

function love.load()
    _removeSplash()
    local performance = require "plugin.firebase_performance_monitoring"
    performance.setCollectionEnabled(false)
    print("performance collection turned off")
end

local frames = 0
function love.update(dt)
    _flushNativeCallbacks()
    frames = frames + 1
    if frames % 60 == 0 then
        print("frame " .. frames)
    end
end

/*
 * Holds the chat screen's state in private mutable flows, exposed read-only as StateFlows, and
 * updates that state through backend calls launched in viewModelScope. Loading fills the thread
 * and persona lists. Selecting a thread sets the current thread and mode, then fetches its
 * messages. send appends the user's message at once, sends the latest messages allowed by the
 * plan, and streams the reply into streamText until a Finished event moves it into messages and
 * clears isSending.
 */
package com.cysatix.android.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cysatix.android.core.ChatMessage
import com.cysatix.android.core.ChatThread
import com.cysatix.android.core.Persona
import com.cysatix.android.data.ChatMessagePayload
import com.cysatix.android.data.ChatSendRequest
import com.cysatix.android.data.ChatStreamEvent
import com.cysatix.android.data.RohyService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * 聊天页面的 ViewModel，管理对话线程、消息、发送流式聊天消息以及模式/人格选择。
 *
 * @param rohyService ROHY 后端服务接口
 * @param appViewModel 应用全局 ViewModel，用于获取当前套餐等级以确定上下文消息数量限制和陪伴模式
 */
class ChatViewModel(
    private val rohyService: RohyService,
    private val appViewModel: AppViewModel
) : ViewModel() {

    // 对话线程列表
    private val _threads = MutableStateFlow<List<ChatThread>>(emptyList())
    val threads: StateFlow<List<ChatThread>> = _threads

    // 用户个人的人格列表
    private val _ownedPersonas = MutableStateFlow<List<Persona>>(emptyList())
    val ownedPersonas: StateFlow<List<Persona>> = _ownedPersonas

    // 社区人格列表
    private val _communityPersonas = MutableStateFlow<List<Persona>>(emptyList())
    val communityPersonas: StateFlow<List<Persona>> = _communityPersonas

    // 当前对话线程的消息列表
    private val _messages = MutableStateFlow<List<ChatMessage>>(emptyList())
    val messages: StateFlow<List<ChatMessage>> = _messages

    // 当前选中的对话模式，默认为 "general"
    private val _selectedMode = MutableStateFlow("general")
    val selectedMode: StateFlow<String> = _selectedMode

    // 当前选中的人格 ID，选择人格时模式覆盖为 "custom"
    private val _selectedPersonaID = MutableStateFlow<String?>(null)
    val selectedPersonaID: StateFlow<String?> = _selectedPersonaID

    // 当前对话线程 ID
    private val _currentThreadID = MutableStateFlow<String?>(null)
    val currentThreadID: StateFlow<String?> = _currentThreadID

    // 用户输入框文本
    private val _input = MutableStateFlow("")
    val input: StateFlow<String> = _input

    // 正在流式传输的助手回复文本
    private val _streamText = MutableStateFlow("")
    val streamText: StateFlow<String> = _streamText

    // 是否正在发送/接收消息
    private val _isSending = MutableStateFlow(false)
    val isSending: StateFlow<Boolean> = _isSending

    // 错误信息
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage

    /**
     * 设置选中的对话模式，同时清除选中的人格。
     */
    fun setSelectedMode(mode: String) {
        _selectedMode.value = mode
        // The persona is cleared because send uses mode "custom" whenever a persona ID is set,
        // which would override the newly chosen mode.
        _selectedPersonaID.value = null
    }

    /**
     * 设置选中的人格 ID。
     */
    fun setSelectedPersonaID(id: String?) {
        // This leaves _selectedMode unchanged, and send still reads that mode to decide the friend
        // conversation flag.
        _selectedPersonaID.value = id
    }

    /**
     * 设置输入框文本。
     */
    fun setInput(text: String) {
        _input.value = text
    }

    /**
     * 加载对话线程列表和人格列表。
     */
    fun loadThreadsAndPersonas() {
        viewModelScope.launch {
            try {
                // The three fetches run one after another, so a failure stops the later ones.
                // Lists already fetched keep their new values, the rest stay unchanged, and no
                // error is shown.
                _threads.value = rohyService.fetchThreads()
                _ownedPersonas.value = rohyService.fetchOwnedPersonas()
                _communityPersonas.value = rohyService.fetchCommunityPersonas()
            } catch (e: Exception) {
                // 加载失败时静默处理
            }
        }
    }

    /**
     * 切换到指定的对话线程，加载其消息记录。
     */
    fun selectThread(thread: ChatThread) {
        viewModelScope.launch {
            // Thread, mode and persona are set before the fetch, so the switch happens even if
            // loading fails. In that case the previous thread's messages stay in _messages.
            _currentThreadID.value = thread.id
            _selectedMode.value = thread.mode
            _selectedPersonaID.value = null

            try {
                _messages.value = rohyService.fetchMessages(thread.id)
            } catch (e: Exception) {
                _errorMessage.value = e.message
            }
        }
    }

    /**
     * 发送当前输入的消息，并启动流式接收回复。
     * 回复在流式结束后加入消息列表。
     */
    fun send() {
        val trimmed = _input.value.trim()
        // Input is trimmed, so "  hi " is sent as "hi". Blank input, or a send while a reply is
        // still streaming, is ignored.
        if (trimmed.isEmpty() || _isSending.value) return

        // 本地立即添加用户消息（乐观更新）
        val userMessage = ChatMessage(role = "user", content = trimmed)
        // The message is appended before the coroutine starts, so the history slice taken below
        // already includes it.
        _messages.value = _messages.value + userMessage
        _input.value = ""
        _isSending.value = true
        _streamText.value = ""
        _errorMessage.value = null

        val plan = appViewModel.currentPlan

        viewModelScope.launch {
            // takeLast keeps only the newest messages up to the plan's limit. With a limit of 10
            // and 15 messages, the last 10 are sent; with fewer messages than the limit, all are
            // sent.
            try {
                // 根据套餐等级限制发送的消息历史数量
                val recent = _messages.value
                    .takeLast(plan.limits.chatContextMessages)
                    .map { ChatMessagePayload(role = it.role, content = it.content) }

                // Mode becomes "custom" whenever a persona is selected. conversationMode is true
                // only when the plan allows it and the selected mode is "friend".
                val request = ChatSendRequest(
                    chatId = _currentThreadID.value,
                    messages = recent,
                    mode = if (_selectedPersonaID.value != null) "custom" else _selectedMode.value,
                    customPersonaId = _selectedPersonaID.value,
                    conversationMode = plan.limits.conversationMode && _selectedMode.value == "friend"
                )

                // accumulated collects every chunk, so streamText always shows the whole partial
                // reply rather than only the latest chunk.
                var accumulated = ""
                rohyService.sendChat(request) { event ->
                    when (event) {
                        is ChatStreamEvent.Text -> {
                            accumulated += event.text
                            _streamText.value = accumulated
                        }
                        is ChatStreamEvent.Finished -> {
                            // 流式结束，将累积的回复添加到消息列表
                            if (accumulated.isNotEmpty()) {
                                // An empty reply adds no assistant message, but the sending state
                                // below is still cleared.
                                val assistantMessage = ChatMessage(role = "assistant", content = accumulated)
                                _messages.value = _messages.value + assistantMessage
                            }
                            _streamText.value = ""
                            _isSending.value = false
                            // 更新当前线程 ID
                            val newId = event.chatId
                            // A chat ID from the server replaces the current one, so the next send
                            // continues that thread. A null ID keeps the existing one.
                            if (newId != null) {
                                _currentThreadID.value = newId
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // On failure, the user's message stays in the list, any partial reply is dropped,
                // and sending can start again.
                _errorMessage.value = e.message
                _isSending.value = false
                _streamText.value = ""
            }
        }
    }

    /**
     * 重置聊天状态，清除所有数据。
     */
    fun reset() {
        // Every flow returns to the same initial value it was declared with.
        _threads.value = emptyList()
        _messages.value = emptyList()
        _ownedPersonas.value = emptyList()
        _communityPersonas.value = emptyList()
        _selectedMode.value = "general"
        _selectedPersonaID.value = null
        _currentThreadID.value = null
        _input.value = ""
        _streamText.value = ""
        _isSending.value = false
        _errorMessage.value = null
    }
}

/**
 * The game's texts: the help topics and pages, the about lines and the Help Mode hints.
 */
public class Dialogue {
    public static final String[] helpTopics = new String[] {
        "Game Modes", "Fighting", "Rounds & Time", "Options", "Keys"
    };
    // One page per topic; the last topic has a second page, for the key layout used where the
    // media API is present.
    public static final String[][] helpPages = new String[][] {
        {
            "Training: practise on a",
            "CPU fighter, with no KO.",
            "VS CPU: pick both fighters.",
            "Tournament: beat all the",
            "others one after another.",
            "Survival: double health,",
            "kept from fight to fight,",
            "a quarter back per round.",
            "Help Mode: learn the",
            "moves step by step."
        },
        {
            "Punches and kicks land",
            "on a fighter who stands",
            "or walks. Block stops",
            "them. Walk back or on",
            "in a jump to spin.",
            "The sign under your face",
            "fills in 20 seconds; when",
            "it blinks, fire a special",
            "shot at your opponent."
        },
        {
            "Knock out your opponent",
            "to win a round. Win more",
            "than half of the rounds",
            "to take the match.",
            "When time runs out, the",
            "round is fought again.",
            "After a lost match in the",
            "Tournament or Survival,",
            "press a key within 10 s",
            "to continue: 3 continues."
        },
        {
            "Sound: on or off.",
            "Difficulty: the hard CPU",
            "acts faster and fires",
            "special shots.",
            "Rounds: 1, 3 or 5.",
            "Time: 50 s, 100 s or no",
            "limit. Settings are saved",
            "when you leave Options."
        },
        {
            "4 6 or Left Right: walk",
            "2 or Up: jump",
            "8 or Down: block",
            "3 1: punches",
            "9 7: kicks",
            "5 or Fire: special shot",
            "*: sound on or off",
            "Soft keys: pause"
        },
        {
            "3 8 or Left Right: walk",
            "0 1 or Up: jump",
            "5 6 or Down: block",
            "9 2: punches",
            "7 4: kicks",
            "# or Fire: special shot",
            "*: sound on or off",
            "Soft keys: pause"
        }
    };
    /**
     * Seven about lines, two of them empty, which split the text into three groups. In lines, each
     * layout holds seven stages: six that each teach one move, in the order walk, jump, block,
     * punch, kick and special shot, then a closing stage. HelpModeTest asserts that lines[1] has
     * length 7, so adding or removing a stage breaks it.
     */
    public static final String[] aboutLines = new String[] {
        "A fighting game",
        "for mobile phones",
        "",
        "Eight fighters,",
        "five game modes",
        "",
        "Version 1.0"
    };
    // Help Mode hints by key layout (without and with the media API) and by stage.
    public static final String[][][] lines = new String[][][] {
        {
            { "Walk with", "4 and 6" },
            { "Jump with 2" },
            { "Block with 8" },
            { "Punch with", "3 and 1" },
            { "Kick with", "9 and 7" },
            { "Wait for the", "sign to blink,", "then press 5" },
            { "Well done!", "Soft key and", "End Game to go" }
        },
        {
            { "Walk with", "3 and 8" },
            { "Jump with 0" },
            { "Block with 5" },
            { "Punch with", "9 and 2" },
            { "Kick with", "7 and 4" },
            { "Wait for the", "sign to blink,", "then press #" },
            { "Well done!", "Soft key and", "End Game to go" }
        }
    };
}

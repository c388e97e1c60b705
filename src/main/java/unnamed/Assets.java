package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Màn hình chơi chính: cập nhật và vẽ map, quái, tháp, hiệu ứng và HUD
public final class Assets implements Screen {
    public GameMain host;
    // Map, danh sách thực thể và cờ trạng thái của màn đang chơi
    public GameLevel level;
    // Bộ khung HUD nạp từ /UI1.bin
    private Player uiResources;
    private ClipInfo[] hudSprites;
    private ClipInfo[] panelSprites;
    // Ảnh chữ số dùng để vẽ tiền và số đợt trên HUD
    public Image[] numberImages;
    // Ảnh thanh máu nạp từ /hp1.png và /hp2.png
    public static Image[] hpImages;
    // Chương hiện tại, dùng để chọn tên file màn
    public int chapterIndex = 0;
    // Màn hiện tại trong chương
    public int levelIndex = 0;
    // Chế độ màn: 1, 2, 11 là màn hướng dẫn; 3 thì xây không trừ tiền
    public int stageNumber = 0;
    public int cursorX;
    public int cursorY;
    public int viewWidth;
    public int viewHeight;
    public int[] unitCosts;
    public boolean[] unitLocked;
    public int[] unitHealth;
    public int[] unitLevel;
    public int[] unitDamage;
    public int[] unitRange;
    public int[] unitSpeed;
    public int[] unitCooldown;
    public int[] unitTargets;
    public boolean[] unitEnabled;
    private int counter;

    public Assets(GameMain host) {
        this.host = host;
        // Tải khung HUD
        uiResources = new Player("/UI1.bin");
        // HUD frame 0 serves normal play and frame 1 serves classic mode; their boxes place the
        // numbers in render.
        hudSprites = uiResources.getFrame(0).getBoxes();
        panelSprites = uiResources.getFrame(1).getBoxes();
        // Nạp ảnh chữ số
        if (numberImages == null) {
            numberImages = new Image[3];
            for (int i = 0; i < numberImages.length; i++) {
                numberImages[i] = Util.loadImage("/num" + i + ".png");
            }
        }
        if (hpImages == null) {
            hpImages = new Image[2];
            for (int i = 0; i < hpImages.length; i++) {
                hpImages[i] = Util.loadImage("/hp" + (i + 1) + ".png");
            }
        }
        level = new GameLevel(this);
        counter = 0;
    }

    // Tạo con trỏ mới cho map hiện tại và đặt về gốc
    private void resetCursor() {
        // This replaces the global cursor, so any earlier selection is dropped.
        GameState.cursor = new Cursor(level);
        GameState.cursor.setPosition(0, 0);
        GameState.cursor.setOffset(0, 0);
    }

    public final void update() {
        // Map chưa mở thì quay về menu, trừ khi đang ở chế độ classic
        if (!GameState.playingClassic && !level.levelOpen) {
            host.setGameState(host.menu, -1, true, true, false);
            host.menu.setMode(5);
        }
        // Dựng lại danh sách vẽ mỗi frame theo thứ tự hiển thị
        level.activeSprites.removeAllElements();

        for (int i = 0; i < level.mapObjects.size(); i++) {
            GameLevel.insertSorted(level.activeSprites, (Monster) level.mapObjects.elementAt(i));
        }

        for (int i = 0; i < level.towers.size(); i++) {
            GameLevel.insertSorted(level.activeSprites, (Plant) level.towers.elementAt(i));
        }

        for (int i = 0; i < level.enemies.size(); i++) {
            GameLevel.insertSorted(level.activeSprites, (Hero) level.enemies.elementAt(i));
        }

        for (int i = 0; i < level.effects.size(); i++) {
            GameLevel.insertSorted(level.activeSprites, (Creature) level.effects.elementAt(i));
        }

        // Cập nhật quái: di chuyển, tấn công, trạng thái bị đánh và chết
        for (int i = 0; i < level.enemies.size(); i++) {
            Hero enemy = (Hero) level.enemies.elementAt(i);
            int heroX = enemy.level.markX + enemy.getScreenX();
            int heroY = enemy.level.markY + enemy.getScreenY();
            // Ghi nhận hướng quái ra ngoài màn hình để hiện cảnh báo
            if (heroX < 0) {
                enemy.offscreenDirectionX = 3;
            } else if (heroX > GameState.canvasWidth) {
                enemy.offscreenDirectionX = 4;
            } else {
                enemy.offscreenDirectionX = 0;
            }
            if (heroY < 0) {
                enemy.offscreenDirectionY = 1;
            } else if (heroY > GameState.canvasHeight) {
                enemy.offscreenDirectionY = 2;
            } else {
                enemy.offscreenDirectionY = 0;
            }
            switch (enemy.state) {
                case 0:
                    enemy.counter++;
                    // The enemy steps once every moveInterval frames. With moveInterval 4 it moves on
                    // every fourth update.
                    if (enemy.counter >= enemy.moveInterval) {
                        enemy.counter = 0;
                        enemy.updateSpeed();
                        enemy.move();
                    }
                    break;
                case 3:
                    enemy.counter++;
                    if (enemy.counter >= enemy.moveInterval) {
                        enemy.counter = 0;
                        enemy.updateSpeed();
                        enemy.move();
                    }
                    // Đi tiếp xuống nhánh tấn công
                case 2: {
                    // Frame có hộp đánh thì gây sát thương lên các mục tiêu đang chặn
                    // Hits apply only on animation frames that carry a type-one box, and only
                    // while ammo is positive.
                    if (enemy.sprite.hasTypeOneBox(enemy.action) && enemy.ammo > 0) {
                        for (int j = 0; j < enemy.targets.size(); j++) {
                            Layer target = (Layer) enemy.targets.elementAt(j);
                            if (target.objectType == 2) {
                                Monster mapObject = (Monster) target;
                                mapObject.takeDamage(enemy.attackPower);
                                if (mapObject.isDead()) {
                                    mapObject.destroyed = 1;
                                    enemy.level.levelLost = true;
                                    enemy.targets.removeElement(mapObject);
                                    j--;
                                }
                            } else if (target.objectType == 1) {
                                Plant tower = (Plant) target;
                                enemy.ammo--;
                                tower.takeDamage(enemy.attackPower);
                                if (tower.isDead()) {
                                    tower.setAction(10);
                                    enemy.targets.removeElement(tower);
                                    j--;
                                } else if (!tower.shielded) {
                                    if (tower.action == 2) {
                                        tower.setAction(9);
                                    } else {
                                        tower.setAction(8);
                                    }
                                }
                            }
                        }
                        enemy.ammo--;
                    }
                    break;
                }
                default:
                    break;
            }
            if (enemy.slowed) {
                enemy.badge.playAction(0, -1);
            }
            // Hiệu ứng trúng đòn theo loại đòn đã nhận
            if (enemy.hurt) {
                if (enemy.attackType == 0) {
                    GameState.hitEffects[0].playAction(0, 1);
                    if (GameState.hitEffects[0].isFinished()) {
                        enemy.attackType = -1;
                    }
                } else if (enemy.attackType == 1) {
                    GameState.hitEffects[1].playAction(0, 1);
                    if (GameState.hitEffects[1].isFinished()) {
                        enemy.attackType = -1;
                    }
                }
            }
            enemy.sprite.playAction(enemy.action, enemy.repeatCount);
            if (enemy.sprite.isFinished()) {
                switch (enemy.state) {
                    case 1: {
                        if (enemy.sprite.hasTypeOneBox(enemy.action)) {
                            for (int j = 0; j < enemy.targets.size(); j++) {
                                Layer target = (Layer) enemy.targets.elementAt(j);
                                if (target.objectType == 2) {
                                    Monster mapObject = (Monster) target;
                                    mapObject.takeDamage(enemy.attackPower);
                                    if (mapObject.isDead()) {
                                        mapObject.destroyed = 1;
                                        enemy.level.levelLost = true;
                                        enemy.targets.removeElement(mapObject);
                                        j--;
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case 2:
                        enemy.visible = false;
                        enemy.setState(5);
                        break;

                    // After a hurt animation, an enemy that is still alive returns to its walking
                    // state (0) or its state 1 and clears hurt. A dead one goes to state 2, whose
                    // end hides it and sets state 5.
                    case 3:
                        if (enemy.isDead()) {
                            enemy.setState(2);
                        } else {
                            enemy.setState(0);
                            enemy.hurt = false;
                        }
                        break;

                    case 4:
                        if (enemy.isDead()) {
                            enemy.setState(2);
                        } else {
                            enemy.setState(1);
                            enemy.hurt = false;
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        // Cập nhật tháp: làm chậm quái, chọn mục tiêu, bắn và bị phá hủy
        for (int i = 0; i < level.towers.size(); i++) {
            Plant tower = (Plant) level.towers.elementAt(i);
            // Tháp loại 3 làm dừng quái trong tầm
            if (tower.kind == 3) {
                for (int j = 0; j < tower.world.enemies.size(); j++) {
                    Hero enemy = (Hero) tower.world.enemies.elementAt(j);
                    if (!enemy.isDead()) {
                        // The range test measures from the tower's centerX/centerY point
                        // to the enemy center, truncated to int. dx 30 and dy 40 give 50.
                        int dx = Math.abs(tower.centerX - enemy.getCenterX());
                        int dy = Math.abs(tower.centerY - enemy.getCenterY());
                        int distance = (int) Math.sqrt(dx * dx + dy * dy);
                        // A kind 3 tower only holds enemies in place while they are in range and
                        // releases them once they leave. It never locks a target in the scan
                        // below.
                        if (distance <= tower.getRange()) {
                            if (!enemy.slowed) {
                                enemy.setSlowed(true);
                            }
                        } else {
                            if (enemy.slowed) {
                                enemy.setSlowed(false);
                            }
                        }
                    }
                }
            }
            switch (tower.action) {
                case 2:
                    if (tower.kind == 0 || tower.kind == 3 || tower.kind == 4) {
                        tower.fire();
                    }
                    break;
                // Chờ hết thời gian hồi rồi chuyển sang tìm mục tiêu
                case 11: {
                    tower.cooldownCheckTime = System.currentTimeMillis();
                    long elapsed = tower.cooldownCheckTime - tower.lastActionTime;
                    // Cooldown is in milliseconds since lastActionTime, read from
                    // GameTable.attackCooldowns[kind][attackSpeedLevel]. Both indexes must be within that table.
                    if (elapsed >= GameTable.attackCooldowns[tower.kind][tower.attackSpeedLevel]) {
                        tower.setAction(12);
                    }
                    break;
                }
                // Tìm mục tiêu
                case 12: {
                    // In playingDemo mode, each demo*TowerBuilt flag lets maxOut run for only the first
                    // base-level tower of its kind to reach target search.
                    if (GameState.playingDemo) {
                        if (!tower.world.demoBasicTowerBuilt && tower.kind == 0 && tower.isBaseLevel()) {
                            tower.maxOut();
                            tower.world.demoBasicTowerBuilt = true;
                        }
                        if (!tower.world.demoStormTowerBuilt && tower.kind == 2 && tower.isBaseLevel()) {
                            tower.maxOut();
                            tower.world.demoStormTowerBuilt = true;
                        }
                        if (!tower.world.demoAirTowerBuilt && tower.kind == 1 && tower.isBaseLevel()) {
                            tower.maxOut();
                            tower.world.demoAirTowerBuilt = true;
                        }
                        if (!tower.world.demoSlowTowerBuilt && tower.kind == 3 && tower.isBaseLevel()) {
                            tower.maxOut();
                            tower.world.demoSlowTowerBuilt = true;
                        }
                    }
                    if (tower.world.lessonRunning) {
                        if (tower.world.host.stageNumber == 1) {
                            if (!tower.world.lessonTowerBuilt && tower.kind == 0) {
                                tower.world.lessonTowerBuilt = true;
                            }
                        } else if (tower.world.host.stageNumber == 2) {
                            if (!tower.world.lessonTowerBuilt && tower.kind == 0) {
                                tower.world.lessonTowerBuilt = true;
                            } else if (!tower.world.lessonTowerRebuilt && tower.kind == 1) {
                                tower.world.lessonTowerRebuilt = true;
                            }
                        } else if (tower.world.host.stageNumber == 11) {
                            if (!tower.world.lessonTowerBuilt && tower.kind == 0) {
                                tower.world.lessonTowerBuilt = true;
                            }
                        }
                    }
                    // A tower that already has a target skips the search and goes to firing. The
                    // continue also skips this tower's animation step below for this frame.
                    if (tower.hasTarget) {
                        tower.setAction(2);
                        continue;
                    }
                    // Sắp xếp quái theo stepsLeft giảm dần
                    for (int outerIndex = 0; outerIndex < tower.world.enemies.size(); outerIndex++) {
                        for (int innerIndex = 0; innerIndex < tower.world.enemies.size(); innerIndex++) {
                            Hero left = (Hero) tower.world.enemies.elementAt(outerIndex);
                            Hero right = (Hero) tower.world.enemies.elementAt(innerIndex);
                            if (left.stepsLeft < right.stepsLeft) {
                                tower.world.enemies.removeElementAt(outerIndex);
                                tower.world.enemies.insertElementAt(right, outerIndex);
                                tower.world.enemies.removeElementAt(innerIndex);
                                tower.world.enemies.insertElementAt(left, innerIndex);
                            }
                        }
                    }
                    // Khóa mục tiêu đầu tiên trong tầm phù hợp với loại tháp
                    for (int j = 0; j < tower.world.enemies.size(); j++) {
                        Hero enemy = (Hero) tower.world.enemies.elementAt(j);
                        if (!enemy.isDead()) {
                            int dx = Math.abs(tower.centerX - enemy.getCenterX());
                            int dy = Math.abs(tower.centerY - enemy.getCenterY());
                            int distance = (int) Math.sqrt(dx * dx + dy * dy);
                            if (tower.kind == 0 || tower.kind == 4) {
                                if (distance <= tower.getRange()) {
                                    if (enemy.category != 2) {
                                        tower.target = enemy;
                                        tower.hasTarget = true;
                                        break;
                                    }
                                }
                            } else if (tower.kind == 2) {
                                if (distance <= tower.getRange()) {
                                    if (enemy.category != 2) {
                                        tower.target = enemy;
                                        tower.hasTarget = true;
                                        break;
                                    }
                                }
                            } else if (tower.kind != 3) {
                                if (tower.kind == 5) {
                                    if (distance <= tower.getRange()) {
                                        if (enemy.category != 2) {
                                            tower.target = enemy;
                                            tower.hasTarget = true;
                                            break;
                                        }
                                    }
                                } else if (tower.kind == 1 && distance <= tower.getRange()) {
                                    if (enemy.category == 2) {
                                        tower.target = enemy;
                                        tower.hasTarget = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            tower.frameData.playAction(tower.animationIndex, tower.animationRepeat);
            if (tower.frameData.isFinished()) {
                switch (tower.action) {
                    case 0:
                        // Action 0 is the building phase; when its animation ends the tower starts
                        // looking for targets.
                        System.out.println("Xây dựng được hoàn thành");
                        tower.setAction(12);
                        break;
                    case 2:
                        // Kinds 1, 2 and 5 fire once per finished animation and then cool down in
                        // action 11. Kinds 0, 3 and 4 call fire every frame while in action 2
                        // (above).
                        if (tower.kind == 1 || tower.kind == 2 || tower.kind == 5) {
                            tower.fire();
                            tower.setAction(11);
                        }
                        break;
                    case 8:
                        if (tower.isDead()) {
                            tower.setAction(10);
                        } else {
                            tower.setAction(12);
                        }
                        break;
                    case 9:
                        if (tower.isDead()) {
                            tower.setAction(10);
                        } else {
                            tower.setAction(12);
                        }
                        break;
                    case 10: {
                        // Tháp bị phá: ẩn đi rồi gỡ khỏi danh sách
                        tower.visible = false;
                        GameLevel world = tower.world;
                        for (int j = 0; j < world.towers.size(); j++) {
                            Plant otherTower = (Plant) world.towers.elementAt(j);
                            if (!otherTower.visible) {
                                otherTower.release();
                                world.towers.removeElement(otherTower);
                                j--;
                            }
                        }
                        for (int j = 0; j < world.activeSprites.size(); j++) {
                            Layer sprite = (Layer) world.activeSprites.elementAt(j);
                            if (!sprite.visible) {
                                world.activeSprites.removeElement(sprite);
                                j--;
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }

        // Cập nhật hiệu ứng đạn: bay tới đích, gây sát thương và kết thúc
        for (int i = 0; i < level.effects.size(); i++) {
            Creature effect = (Creature) level.effects.elementAt(i);
            switch (effect.state) {
                case 3:
                    effect.currentY += effect.velY;
                    if (effect.currentY >= effect.destinationY) {
                        effect.setState(1);
                    }
                    break;
                case 0: {
                    effect.currentX += effect.velX;
                    effect.currentY += effect.velY;
                    // Arrival counts on each axis within plus or minus baseVel of home. Either
                    // axis alone is enough, and then both axes snap to home. With destinationX 100 and
                    // baseVelX 5, a currentX of 96 counts as arrived.
                    boolean flyArrivedX = effect.currentX >= (effect.destinationX - effect.baseVelX)
                            && effect.currentX <= (effect.destinationX + effect.baseVelX);
                    boolean flyArrivedY = effect.currentY >= (effect.destinationY - effect.baseVelY)
                            && effect.currentY <= (effect.destinationY + effect.baseVelY);
                    if (flyArrivedX || flyArrivedY) {
                        effect.velX = 0;
                        effect.currentX = effect.destinationX;
                        effect.velY = 0;
                        effect.currentY = effect.destinationY;
                    }
                    if (effect.kind == 0) {
                        boolean hitFrame = effect.image.hasTypeOneBox(effect.action);
                        if (hitFrame) {
                            for (int j = 0; j < effect.targets.size(); j++) {
                                Hero enemy = (Hero) effect.targets.elementAt(j);
                                // hitsLeft is the number of hits this projectile has left. For
                                // kind 0 it is spent once per target hit. In state 1 (below) it
                                // is spent once per hit frame, whatever the number of targets.
                                if (effect.hitsLeft > 0) {
                                    enemy.attackType = 0;
                                    enemy.takeDamage(effect.damage);
                                    effect.hitsLeft--;
                                    // A hit sends an enemy with stepsLeft 0 to state 4 and any
                                    // other enemy to state 3. In classic mode it always goes to
                                    // state 3.
                                    if (!GameState.playingClassic && enemy.stepsLeft == 0) {
                                        enemy.setState(4);
                                    } else {
                                        enemy.setState(3);
                                    }
                                }
                            }
                        }
                    } else if (effect.kind == 4) {
                        boolean hitFrame = effect.image.hasTypeOneBox(effect.action);
                        if (hitFrame) {
                            for (int j = 0; j < effect.targets.size(); j++) {
                                Hero enemy = (Hero) effect.targets.elementAt(j);
                                // Kind 4 skips targets that are already in the hurt state, so one
                                // target is not hit again while it is hurt.
                                if (!enemy.hurt) {
                                    enemy.takeDamage(effect.damage);
                                    if (!GameState.playingClassic && enemy.stepsLeft == 0) {
                                        enemy.setState(4);
                                    } else {
                                        enemy.setState(3);
                                    }
                                }
                            }
                        }
                    }
                    // Đã tới đích
                    if (effect.currentX == effect.destinationX && effect.currentY == effect.destinationY) {
                        // Kind 1 deals its damage only after reaching home. Kind 2 does no damage
                        // on arrival and switches to the burst state 1.
                        if (effect.kind == 1) {
                            boolean hitFrame = effect.image.hasTypeOneBox(effect.action);
                            if (hitFrame) {
                                for (int j = 0; j < effect.targets.size(); j++) {
                                    Hero enemy = (Hero) effect.targets.elementAt(j);
                                    enemy.attackType = 1;
                                    enemy.takeDamage(effect.damage);
                                    if (!GameState.playingClassic && enemy.stepsLeft == 0) {
                                        enemy.setState(4);
                                    } else {
                                        enemy.setState(3);
                                    }
                                }
                                effect.setState(2);
                            }
                        } else if (effect.kind == 2) {
                            effect.setState(1);
                        }
                    }
                    break;
                }
                case 1: {
                    boolean hitFrame = effect.image.hasTypeOneBox(effect.action);
                    if (hitFrame) {
                        for (int j = 0; j < effect.targets.size(); j++) {
                            Hero enemy = (Hero) effect.targets.elementAt(j);
                            if (enemy == null) {
                                continue;
                            }
                            if (effect.hitsLeft > 0) {
                                enemy.takeDamage(effect.damage);
                                if (!GameState.playingClassic && enemy.stepsLeft == 0) {
                                    enemy.setState(4);
                                } else {
                                    enemy.setState(3);
                                }
                            }
                        }
                        effect.hitsLeft--;
                    }
                    break;
                }
                default:
                    break;
            }
            effect.image.playAction(effect.action, effect.repeatCount);
            if (effect.image.isFinished()) {
                switch (effect.state) {
                    case 0:
                        if (effect.kind == 0 || effect.kind == 4) {
                            effect.setState(2);
                        }
                        break;
                    case 1:
                        effect.setState(2);
                        break;
                    default:
                        break;
                }
            }
        }

        // Bật cảnh báo theo hướng của con quái đầu tiên ra ngoài màn hình
        // Only the first enemy with a nonzero direction code decides which warning is raised.
        int offScreenX = 0;
        int offScreenY = 0;
        Hero hero;
        for (int i = 0; i < level.enemies.size(); i++) {
            hero = (Hero) level.enemies.elementAt(i);
            if (hero.offscreenDirectionX != 0) {
                offScreenX = hero.offscreenDirectionX;
                break;
            }
        }
        if (offScreenX == 3) {
            level.enemyOffLeft = true;
            level.enemyOffRight = false;
        } else if (offScreenX == 4) {
            level.enemyOffRight = true;
            level.enemyOffLeft = false;
        } else {
            level.enemyOffLeft = false;
            level.enemyOffRight = false;
        }
        for (int i = 0; i < level.enemies.size(); i++) {
            hero = (Hero) level.enemies.elementAt(i);
            if (hero.offscreenDirectionY != 0) {
                offScreenY = hero.offscreenDirectionY;
                break;
            }
        }
        if (offScreenY == 1) {
            level.enemyOffTop = true;
            level.enemyOffBottom = false;
        } else if (offScreenY == 2) {
            level.enemyOffBottom = true;
            level.enemyOffTop = false;
        } else {
            level.enemyOffTop = false;
            level.enemyOffBottom = false;
        }
        // Hiện gợi ý sau mỗi khoảng thời gian
        // The next tip shows tipIntervalMs milliseconds after tipTimeMs. render resets that time when a
        // tip finishes scrolling.
        if (!level.tipShown && System.currentTimeMillis() - level.tipTimeMs >= level.tipIntervalMs) {
            level.showTip();
        }
        // Waves, tutorials, results and input all run only when GameState.scriptsIdle is set and the
        // level is open.
        if (GameState.scriptsIdle && level.levelOpen) {
            if (GameState.playingClassic) {
                if (level.levelLost) {
                    SceneLoader.openGameOver(level.host.host);
                } else if (level.remaining <= 0 && level.waveActive) {
                    SceneLoader.openGameCleared(level.host.host);
                }
                if (level.waveActive) {
                    if (!level.levelLost && level.remaining > 0) {
                        // A wavesLeft of 0 or less means the current wave is spent, and the next
                        // row loads only when wavesHeld is not set. Otherwise spawning
                        // keeps ticking.
                        if (level.wavesLeft <= 0) {
                            if (!level.wavesHeld) {
                                // Nạp tham số đợt kế tiếp từ StageTable
                                int row;
                                // Past the end of StageTable the row is not read, but the old
                                // waveParams are applied again below. The last wave then repeats.
                                if ((row = level.nextRowIndex) < StageTable.stages.length) {
                                    level.waveParams[0] = StageTable.stages[row].entrance;
                                    level.waveParams[1] = StageTable.stages[row].path;
                                    level.waveParams[2] = StageTable.stages[row].unitIndex;
                                    level.waveParams[3] = StageTable.stages[row].waves;
                                    level.waveParams[4] = StageTable.stages[row].enemiesPerWave;
                                    level.nextRowIndex = row;
                                    level.nextRowIndex++;
                                }
                                level.wavesLeft = level.waveParams[3];
                                level.spawnCountdown = level.waveParams[4];
                                level.updateWaveLabel(level.waveParams[2]);
                                level.waveSpawned = false;
                                // Loading a wave empties the enemy list and the per-type counts.
                                level.enemies.removeAllElements();
                                level.clearTypeCounts();
                            }
                        } else {
                            level.tickSpawn();
                        }
                    }
                } else {
                    level.updateEnemies();
                }
            } else if (GameState.playingDemo) {
                // Chọn bước hướng dẫn theo chương
                if (level.wavesHeld) {
                    if (!level.pendingMove) {
                        // Chapters 0 to 4 each start the tutorial at their own step, and other
                        // chapters start nothing.
                        switch (level.stageCount) {
                            case 0:
                                host.tutorialScene = new TutorialScene(host);
                                host.setGameState(host.tutorialScene, -1, true, true, false);
                                host.tutorialScene.setStep(0);
                                break;
                            case 1:
                                host.tutorialScene = new TutorialScene(host);
                                host.setGameState(host.tutorialScene, -1, true, true, false);
                                host.tutorialScene.setStep(4);
                                break;
                            case 2:
                                host.tutorialScene = new TutorialScene(host);
                                host.setGameState(host.tutorialScene, -1, true, true, false);
                                host.tutorialScene.setStep(11);
                                break;
                            case 3:
                                host.tutorialScene = new TutorialScene(host);
                                host.setGameState(host.tutorialScene, -1, true, true, false);
                                host.tutorialScene.setStep(19);
                                break;
                            case 4:
                                host.tutorialScene = new TutorialScene(host);
                                host.setGameState(host.tutorialScene, -1, true, true, false);
                                host.tutorialScene.setStep(33);
                                break;
                        }
                    } else if (level.stageCount == 0 && level.demoBasicTowerBuilt) {
                        host.tutorialScene = new TutorialScene(host);
                        host.setGameState(host.tutorialScene, -1, true, true, false);
                        host.tutorialScene.setStep(3);
                    } else if (level.stageCount == 1 && level.demoStormTowerBuilt) {
                        host.tutorialScene = new TutorialScene(host);
                        host.setGameState(host.tutorialScene, -1, true, true, false);
                        host.tutorialScene.setStep(10);
                    } else if (level.stageCount == 2 && level.demoAirTowerBuilt) {
                        host.tutorialScene = new TutorialScene(host);
                        host.setGameState(host.tutorialScene, -1, true, true, false);
                        host.tutorialScene.setStep(18);
                    } else if (level.stageCount == 3 && level.demoSlowTowerBuilt) {
                        host.tutorialScene = new TutorialScene(host);
                        host.setGameState(host.tutorialScene, -1, true, true, false);
                        host.tutorialScene.setStep(30);
                    }
                }
            } else {
                // Màn hướng dẫn: mở hộp thoại theo tiến độ rồi dừng cập nhật frame này
                if (level.lessonsOffered) {
                    // Each branch opens one dialog and returns, so input, cleanup and the blast
                    // are skipped for this frame.
                    if (stageNumber == 1) {
                        if (!level.lessonRunning) {
                            host.tutorialScreen = new TutorialScreen(host);
                            host.setGameState(host.tutorialScreen, -1, true, true, false);
                            host.tutorialScreen.setState(111);
                            return;
                        }
                        if (level.lessonTowerBuilt && !level.lessonTowerSold) {
                            host.tutorialScreen = new TutorialScreen(host);
                            host.setGameState(host.tutorialScreen, -1, true, true, false);
                            host.tutorialScreen.setState(9);
                            return;
                        }
                        if (level.lessonTowerSold) {
                            host.tutorialScreen = new TutorialScreen(host);
                            host.setGameState(host.tutorialScreen, -1, true, true, false);
                            host.tutorialScreen.setState(11);
                            return;
                        }
                    } else if (stageNumber == 2) {
                        if (!level.lessonRunning) {
                            if (!level.lessonTowerUpgraded) {
                                host.tutorialScreen = new TutorialScreen(host);
                                host.setGameState(host.tutorialScreen, -1, true, true, false);
                                host.tutorialScreen.setState(112);
                                return;
                            }
                            if (!level.lessonTowerRebuilt) {
                                host.tutorialScreen = new TutorialScreen(host);
                                host.setGameState(host.tutorialScreen, -1, true, true, false);
                                host.tutorialScreen.setState(113);
                                return;
                            }
                        } else {
                            // Here host.tutorialScreen must already exist, because its lesson from the
                            // previous dialog picks the next step.
                            if (level.lessonTowerBuilt && host.tutorialScreen.lesson == 1) {
                                host.tutorialScreen = new TutorialScreen(host);
                                host.setGameState(host.tutorialScreen, -1, true, true, false);
                                host.tutorialScreen.setState(14);
                                return;
                            }
                            if (level.lessonTowerRebuilt && host.tutorialScreen.lesson == 2) {
                                host.tutorialScreen = new TutorialScreen(host);
                                host.setGameState(host.tutorialScreen, -1, true, true, false);
                                host.tutorialScreen.setState(20);
                                return;
                            }
                        }
                    } else if (stageNumber == 11) {
                        if (!level.lessonRunning) {
                            host.tutorialScreen = new TutorialScreen(host);
                            host.setGameState(host.tutorialScreen, -1, true, true, false);
                            host.tutorialScreen.setState(114);
                            return;
                        }
                        if (level.lessonTowerBuilt && !level.lessonShieldBuilt) {
                            host.tutorialScreen = new TutorialScreen(host);
                            host.setGameState(host.tutorialScreen, -1, true, true, false);
                            host.tutorialScreen.setState(23);
                            return;
                        }
                        if (level.lessonShieldBuilt && !level.lessonTowerRepaired) {
                            host.tutorialScreen = new TutorialScreen(host);
                            host.setGameState(host.tutorialScreen, -1, true, true, false);
                            host.tutorialScreen.setState(24);
                            return;
                        }
                        if (level.lessonTowerRepaired) {
                            host.tutorialScreen = new TutorialScreen(host);
                            host.setGameState(host.tutorialScreen, -1, true, true, false);
                            host.tutorialScreen.setState(27);
                        }
                    }
                    // In tutorial mode update always ends here, even when no dialog opened.
                    return;
                }

                // Thua hoặc hết đợt thì mở menu kết quả
                if (level.levelLost) {
                    if (!level.endNoticeShown) {
                        level.host.host.setGameState(level.host.host.menu, -1, true, true, false);
                        level.host.host.menu.setMode(6);
                        level.tipShown = false;
                    } else if (!level.resultsConfirmed) {
                        level.host.host.setGameState(level.host.host.menu, -1, true, true, false);
                        level.host.host.menu.setMode(4);
                    }
                } else if (level.remaining <= 0 && level.waveActive) {
                    if (!level.endNoticeShown) {
                        level.host.host.setGameState(level.host.host.menu, -1, true, true, false);
                        level.host.host.menu.setMode(6);
                        level.tipShown = false;
                    } else if (level.resultsEnabled) {
                        if (!level.resultsConfirmed) {
                            level.host.host.setGameState(level.host.host.menu, -1, true, true, false);
                            // Tìm tháp chính (loại 1) để xếp hạng theo độ bền
                            Monster base = null;
                            for (int i = 0; i < level.mapObjects.size(); i++) {
                                Monster mapObject = (Monster) level.mapObjects.elementAt(i);
                                if (mapObject.objectType == 2 && mapObject.kind == 1) {
                                    base = mapObject;
                                    break;
                                }
                            }
                            // This grading expects a Monster with objectType 2 and kind 1 among
                            // mapObjects. Grade 0 needs health level 1 with maxEnemyPos at least 6.
                            // Grade 1 needs health level 1 with maxEnemyPos in 0..5. Health levels
                            // 2 to 4 map straight to grades 2 to 4.
                            if (level.maxEnemyPos >= 6 && base.getHealthLevel() == 1) {
                                level.host.host.menu.setMode(0);
                            } else if (level.maxEnemyPos >= 0 && level.maxEnemyPos < 6 && base.getHealthLevel() == 1) {
                                level.host.host.menu.setMode(1);
                            } else if (base.getHealthLevel() == 2) {
                                level.host.host.menu.setMode(2);
                            } else if (base.getHealthLevel() == 3) {
                                level.host.host.menu.setMode(3);
                            } else if (base.getHealthLevel() == 4) {
                                level.host.host.menu.setMode(4);
                            }
                        } else {
                            level.host.loadLevel();
                        }
                    }
                }
                if (level.waveActive) {
                    if (!level.levelLost && level.remaining > 0) {
                        if (level.wavesLeft <= 0) {
                            if (!level.wavesHeld) {
                                if (!level.pendingMove) {
                                    // Tìm dòng đợt kế tiếp khớp loại map và màn
                                    for (int row = level.nextRowIndex; row < CreatTable.creatures.length; row++) {
                                        if (CreatTable.creatures[row].mapType == level.mapType
                                                && CreatTable.creatures[row].stage == level.stageIndex) {
                                            level.waveParams[0] = CreatTable.creatures[row].entrance;
                                            level.waveParams[1] = CreatTable.creatures[row].path;
                                            level.waveParams[2] = CreatTable.creatures[row].unitIndex;
                                            level.waveParams[3] = CreatTable.creatures[row].waves;
                                            level.waveParams[4] = CreatTable.creatures[row].enemiesPerWave;
                                            level.nextRowIndex = row;
                                            level.nextRowIndex++;
                                            break;
                                        }
                                    }
                                } else {
                                    int row;
                                    if ((row = level.nextRowIndex) < ShowTable.shows.length) {
                                        level.waveParams[0] = ShowTable.shows[row].entrance;
                                        level.waveParams[1] = ShowTable.shows[row].path;
                                        level.waveParams[2] = ShowTable.shows[row].unitIndex;
                                        level.waveParams[3] = ShowTable.shows[row].waves;
                                        level.waveParams[4] = ShowTable.shows[row].enemiesPerWave;
                                        level.nextRowIndex = row;
                                        level.nextRowIndex++;
                                    }
                                    // pendingMove lasts for one ShowTable row, and later waves
                                    // come from CreatTable.
                                    level.pendingMove = false;
                                }
                                level.wavesLeft = level.waveParams[3];
                                level.spawnCountdown = level.waveParams[4];
                                level.updateWaveLabel(level.waveParams[2]);
                                level.waveSpawned = false;
                                level.enemies.removeAllElements();
                                level.clearTypeCounts();
                            }
                        } else {
                            level.tickSpawn();
                        }
                    }
                } else {
                    level.updateEnemies();
                }
            }
            // At most one script trigger fires per frame: the first whose trigger returns true ends
            // the loop.
            for (int i = 0; i < level.scriptTriggers.size(); i++) {
                AudioClip channel = (AudioClip) level.scriptTriggers.elementAt(i);
                if (level.levelOpen && channel.trigger(this)) {
                    break;
                }
            }
            // Chọn đối tượng dưới con trỏ và xác định ô có xây được không
            int cellState;
            // Codes for cellState: -1 means an empty buildable block, 0 means not buildable,
            // 1 means a Plant is selected, 2 means a Monster is selected. Every path out of this
            // block assigns it.
            pick:
            {
                for (int i = 0; i < level.activeSprites.size(); i++) {
                    Layer sprite = (Layer) level.activeSprites.elementAt(i);
                    // The footprint of a layer runs cellColumn..cellColumn+widthInCells by
                    // cellRow..cellRow+heightInCells. Selection and the blocking tests below both test
                    // the cursor cell against it.
                    if (GameState.cursor.cellColumn >= sprite.cellColumn
                            && GameState.cursor.cellColumn < sprite.cellColumn + sprite.widthInCells
                            && GameState.cursor.cellRow >= sprite.cellRow
                            && GameState.cursor.cellRow < sprite.cellRow + sprite.heightInCells) {
                        // objectType works as a side tag. 1 is a Plant and 2 is a Monster, and the casts
                        // elsewhere rely on it.
                        if (sprite.objectType == 1) {
                            GameState.cursor.selectedLayer = sprite;
                            GameState.cursor.selectedLayer.selected = true;
                            if (sprite.kind == 0) {
                                GameState.cursor.unlocked[0] = GameState.cursor.rebuildUnlocked;
                            } else {
                                GameState.cursor.unlocked[0] = false;
                            }
                            cellState = 1;
                            break pick;
                        } else if (sprite.objectType == 2) {
                            GameState.cursor.selectedLayer = sprite;
                            GameState.cursor.selectedLayer.selected = true;
                            cellState = 2;
                            break pick;
                        }
                        // A hit on a layer of any other objectType clears the selection and keeps
                        // scanning the remaining sprites.
                        if (GameState.cursor.selectedLayer != null) {
                            GameState.cursor.selectedLayer.selected = false;
                        }
                        GameState.cursor.selectedLayer = null;
                        continue;
                    }
                    if (GameState.cursor.cellColumn >= sprite.cellColumn
                            && GameState.cursor.cellColumn < sprite.cellColumn + sprite.widthInCells
                            && GameState.cursor.cellRow >= sprite.cellRow
                            && GameState.cursor.cellRow < sprite.cellRow + sprite.heightInCells) {
                        if (GameState.cursor.selectedLayer != null) {
                            GameState.cursor.selectedLayer.selected = false;
                        }
                        GameState.cursor.selectedLayer = null;
                        cellState = 0;
                        break pick;
                    }
                    // Ô sát cạnh trên của đối tượng
                    if (GameState.cursor.cellColumn >= sprite.cellColumn - 1
                            && GameState.cursor.cellColumn < sprite.cellColumn + sprite.widthInCells
                            && GameState.cursor.cellRow == sprite.cellRow - 1) {
                        if (GameState.cursor.selectedLayer != null) {
                            GameState.cursor.selectedLayer.selected = false;
                        }
                        GameState.cursor.selectedLayer = null;
                        cellState = 0;
                        break pick;
                    }
                    // Ô sát cạnh trái của đối tượng
                    if (GameState.cursor.cellColumn == sprite.cellColumn - 1
                            && GameState.cursor.cellRow >= sprite.cellRow - 1
                            && GameState.cursor.cellRow < sprite.cellRow + sprite.heightInCells) {
                        if (GameState.cursor.selectedLayer != null) {
                            GameState.cursor.selectedLayer.selected = false;
                        }
                        GameState.cursor.selectedLayer = null;
                        cellState = 0;
                        break pick;
                    }
                    if (GameState.cursor.selectedLayer != null) {
                        GameState.cursor.selectedLayer.selected = false;
                    }
                    GameState.cursor.selectedLayer = null;
                }

                // Ô trống: xây được khi cả bốn ô ở lớp 0 và lớp 3 đều không âm
                int column = GameState.cursor.cellColumn;
                int row = GameState.cursor.cellRow;

                // A tower takes a 2x2 block starting at the cursor tile. Every one of those four
                // cells must be non-negative in both layer 0 and layer 3. This reads column+1 and
                // row+1, so the cursor must stay at least one tile away from the last row and
                // column of tileLayers.
                if (level.tileLayers[0][row][column] >= 0
                        && level.tileLayers[0][row][column + 1] >= 0
                        && level.tileLayers[0][row + 1][column] >= 0
                        && level.tileLayers[0][row + 1][column + 1] >= 0
                        && level.tileLayers[3][row][column] >= 0
                        && level.tileLayers[3][row][column + 1] >= 0
                        && level.tileLayers[3][row + 1][column] >= 0
                        && level.tileLayers[3][row + 1][column + 1] >= 0) {
                    cellState = -1;
                } else {
                    if (GameState.cursor.selectedLayer != null) {
                        GameState.cursor.selectedLayer.selected = false;
                    }
                    GameState.cursor.selectedLayer = null;
                    cellState = 0;
                }
            }
            if (cellState != 0) {
                GameState.cursor.cursorIndex = 0;
            }

            // Xử lý phím: di chuyển con trỏ, mở menu, xây, nâng cấp, sửa
            if (GameState.isUpPressed()) {
                // Key repeat: the action fires on the first frame the key is held (keyHeldFrames 1),
                // then waits until keyHeldFrames reaches keyRepeatDelay and from then on fires every frame,
                // with keyHeldFrames clamped there. With keyRepeatDelay 5 it fires on frames 1, 5, 6, 7 and
                // so on. The same pattern repeats for the down, left and right keys below.
                if (++GameState.keyHeldFrames == 1) {
                    GameState.cursor.moveUp(level);
                } else if (GameState.keyHeldFrames >= GameState.keyRepeatDelay) {
                    GameState.keyHeldFrames = GameState.keyRepeatDelay;
                    GameState.cursor.moveUp(level);
                }
            } else if (GameState.isDownPressed()) {
                if (++GameState.keyHeldFrames == 1) {
                    GameState.cursor.moveDown(level);
                } else if (GameState.keyHeldFrames >= GameState.keyRepeatDelay) {
                    GameState.keyHeldFrames = GameState.keyRepeatDelay;
                    GameState.cursor.moveDown(level);
                }
            } else if (GameState.isLeftPressed()) {
                if (++GameState.keyHeldFrames == 1) {
                    GameState.cursor.moveLeft(level);
                } else if (GameState.keyHeldFrames >= GameState.keyRepeatDelay) {
                    GameState.keyHeldFrames = GameState.keyRepeatDelay;
                    GameState.cursor.moveLeft(level);
                }
            } else if (GameState.isRightPressed()) {
                if (++GameState.keyHeldFrames == 1) {
                    GameState.cursor.moveRight(level);
                } else if (GameState.keyHeldFrames >= GameState.keyRepeatDelay) {
                    GameState.keyHeldFrames = GameState.keyRepeatDelay;
                    GameState.cursor.moveRight(level);
                }
            } else if (GameState.isLeftSoftKeyPressed()) {
                host.setGameState(host.systemMenu, -1, true, true, false);
                host.systemMenu.setState(0);
                GameState.clearKeys();
            } else if (GameState.isFirePressed()) {
                // Outside classic mode, the action key does nothing on map type 0, stage 0.
                if (!GameState.playingClassic && level.mapType == 0 && level.stageIndex == 0) {
                    GameState.clearKeys();
                    return;
                }
                if (cellState == -1) {
                    // Ô trống: mở menu xây tháp
                    if (GameState.cursor.selectedLayer != null
                            && ((Plant) GameState.cursor.selectedLayer).action == 0) {
                        GameState.clearKeys();
                        return;
                    }
                    host.setGameState(host.towerMenu, -1, true, true, false);
                    host.towerMenu.setState(5);
                } else if (cellState == 0) {
                    GameState.cursor.cursorIndex = 1;
                    SceneLoader.queueMessage("Khu vực này không thể xây dựng", true);
                } else if (cellState == 1) {
                    // Đang chọn tháp: mở menu tháp
                    if (GameState.cursor.selectedLayer != null
                            && ((Plant) GameState.cursor.selectedLayer).action == 0) {
                        GameState.clearKeys();
                        return;
                    }
                    host.setGameState(host.towerMenu, -1, true, true, false);
                    host.towerMenu.setState(6);
                } else if (cellState == 2) {
                    // Đang chọn công trình: mở menu sửa chữa
                    if (!GameState.cursor.canRepair) {
                        GameState.clearKeys();
                        return;
                    }
                    if (GameState.cursor.selectedLayer != null) {
                        Monster mapObject = (Monster) GameState.cursor.selectedLayer;
                        if (mapObject.getHealthLevel() == 1) {
                            SceneLoader.queueMessage("Độ bền là đầy đủ", true);
                            GameState.clearKeys();
                            return;
                        }
                    }
                    host.setGameState(host.towerMenu, -1, true, true, false);
                    host.towerMenu.setState(3);
                }
                // clearKeys consumes the key, so one press opens at most one menu.
                GameState.clearKeys();
            } else if (GameState.isStarPressed()) {
                // The star key only toggles the health bars.
                GameState.healthBarsShown = !GameState.healthBarsShown;
                GameState.clearKeys();

            } else if (GameState.isPoundPressed()) {
                // Kích hoạt kỹ năng tại ô con trỏ, tốn 1500 tiền
                if (GameState.playingClassic) {
                    GameState.clearKeys();
                    return;
                }
                if (!GameState.cursor.canBlast) {
                    GameState.clearKeys();
                    return;
                }
                // Only one blast can run at a time.
                if (level.blastActive) {
                    GameState.clearKeys();
                    return;
                }
                // Below 1500, a real refusal happens only when the stage number is above 3.
                // Otherwise money jumps to 9999 before the charge, so 800 becomes 9999 and then
                // 8499.
                if (GameState.money < 1500) {
                    if (GameState.playingClassic || GameMain.instance.gameplayState.stageNumber > 3) {
                        SceneLoader.queueMessage("thiếu tiền", true);
                        GameState.clearKeys();
                        return;
                    }
                    SceneLoader.queueMessage("Không giới hạn tiền từ bản demo", true);
                    GameState.money = 9999;
                }
                // Stage 3 skips the charge.
                if (stageNumber != 3) {
                    GameState.money -= 1500;
                }
                level.startBlast(
                        GameState.cursor.getCenterX(),
                        GameState.cursor.getCenterY());
                GameState.clearKeys();
            }
        }

        // Gỡ các hiệu ứng và đối tượng đã ẩn
        // Invisible effects are released and dropped, and their sprites are removed from the draw
        // list.
        for (int i = 0; i < level.effects.size(); i++) {
            Creature effect = (Creature) level.effects.elementAt(i);
            if (!effect.visible) {
                effect.release();
                level.effects.removeElement(effect);
                i--;
            }
        }
        for (int i = 0; i < level.activeSprites.size(); i++) {
            Layer sprite = (Layer) level.activeSprites.elementAt(i);
            if (!sprite.visible) {
                level.activeSprites.removeElement(sprite);
                i--;
            }
        }

        // Kỹ năng đang chạy: gây sát thương cho quái trong bán kính 70
        // The blast needs both canBlast and blastActive. It stops when the blastAnimation finishes
        // (below).
        if (GameState.cursor.canBlast && level.blastActive) {
            for (int scanIndex = 0; scanIndex < level.enemies.size(); scanIndex++) {
                Hero enemy = (Hero) level.enemies.elementAt(scanIndex);
                if (enemy.isDead()) {
                    continue;
                }
                int distX = Math.abs(level.blastX - enemy.getCenterX());
                int distY = Math.abs(level.blastY - enemy.getCenterY());
                int distance = (int) Math.sqrt(distX * distX + distY * distY);
                // The distance is truncated to int, so a true distance up to just under 71 still
                // counts as inside the 70 radius.
                if (distance <= 70) {
                    if (enemy.category == 4) {
                        // Scaled damage for entrance 4 is floored at 1. With maxHp 30 and
                        // blastPercents[1] of 2, 30*2/100 is 0, so it becomes 1.
                        int damage = enemy.maxHp * level.blastPercents[1] / 100;
                        if (damage < 1) {
                            damage = 1;
                        }
                        // Damage only lands on frames where the blast animation has a type-one box
                        // at action 0, so the blast hurts once per marked frame, not on every
                        // update.
                        if (level.blastAnimation.hasTypeOneBox(0)) {
                            enemy.takeDamage(damage);
                            if (enemy.isDead()) {
                                enemy.setState(2);
                            } else if (enemy.stepsLeft == 0) {
                                enemy.setState(4);
                            } else {
                                enemy.setState(3);
                            }
                        }
                    } else {
                        // Unlike the entrance 4 branch, this has no floor, so a small range or
                        // percent can give 0 damage.
                        int damage = enemy.range * level.blastPercents[0] / 100;
                        if (level.blastAnimation.hasTypeOneBox(0)) {
                            // Cộng dồn; khi đạt ngưỡng thì về 0 và bỏ qua đòn này
                            enemy.blastTotal += damage;
                            boolean absorbed;
                            if (enemy.blastTotal >= enemy.armor) {
                                enemy.blastTotal = 0;
                                absorbed = true;
                            } else {
                                absorbed = false;
                            }
                            if (!absorbed) {
                                enemy.takeDamage(damage);
                                if (enemy.isDead()) {
                                    enemy.setState(2);
                                } else if (enemy.stepsLeft == 0) {
                                    enemy.setState(4);
                                } else {
                                    enemy.setState(3);
                                }
                            }
                        }
                    }
                }
            }
            level.blastAnimation.playAction(0, level.blastRepeat);
            if (level.blastAnimation.isFinished()) {
                level.blastActive = false;
            }
        }
    }

    // Vẽ cảnh chơi: nền cuộn, map, thực thể, cảnh báo, con trỏ và HUD
    public final void render(Graphics g) {
        // Xóa nền bằng màu đen
        g.setColor(0x000000);
        g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.translate(0, 0);
        int originX = level.markX;
        int originY = level.markY;
        // Nền cuộn ngang, vẽ hai lần nối tiếp để lặp liền
        level.bgOffset += 2;
        if (level.bgOffset >= GameState.canvasWidth) {
            level.bgOffset = 0;
        }
        for (int tx = 0; tx < level.bgTilesX; tx++) {
            for (int ty = 0; ty < level.bgTilesY; ty++) {
                g.drawImage(level.backgroundImage,
                        tx * level.bgWidth - level.bgOffset,
                        ty * level.bgHeight,
                        Graphics.TOP | Graphics.LEFT);
            }
        }
        for (int tx = 0; tx < level.bgTilesX; tx++) {
            for (int ty = 0; ty < level.bgTilesY; ty++) {
                g.drawImage(level.backgroundImage,
                        tx * level.bgWidth - level.bgOffset + GameState.canvasWidth,
                        ty * level.bgHeight,
                        Graphics.TOP | Graphics.LEFT);
            }
        }
        // Vẽ lớp ô 3 của map theo lưới isometric
        for (int y = 0; y < level.mapHeight; y++) {
            for (int x = 0; x < level.mapWidth; x++) {
                int tileValue;
                // Layer 3 is drawn here, and a tile value of 0 means empty.
                if ((tileValue = level.tileLayers[3][y][x]) == 0) {
                    continue;
                }
                // Isometric placement: screenX = (x+y)*tileWidth/2 + originX and screenY =
                // (y-x)*tileHeight/2 + originY - tileHeight/2. With tileWidth 32 and tileHeight
                // 16, tile x=2, y=1 lands at originX+48, originY-16.
                int screenX = y * (GameLevel.tileWidth / 2) + x * (GameLevel.tileWidth / 2) + originX;
                int screenY = y * (GameLevel.tileHeight / 2) - x * (GameLevel.tileHeight / 2) + originY
                        - GameLevel.tileHeight / 2;
                // Bỏ qua ô nằm ngoài màn hình
                if (screenX < -GameLevel.tileWidth || screenX >= GameState.canvasWidth
                        || screenY < -GameLevel.tileHeight || screenY >= GameState.canvasHeight) {
                    continue;
                }
                // The sign of a tile value is dropped for drawing, and value n picks atlas index
                // n-1. With tilesPerRow 8, value 11 gives index 10, so srcX comes from remainder 2
                // and srcY from quotient 1.
                int atlasIndex = (tileValue < 0 ? -tileValue : tileValue) - 1;
                int atlasColumn = atlasIndex % level.tilesPerRow;
                int atlasRow = atlasIndex / level.tilesPerRow;
                int srcX = atlasColumn * GameLevel.tileWidth;
                int srcY = atlasRow * GameLevel.tileHeight;
                Renderer.drawRegionSafe(g, level.mapImage, screenX, screenY, srcX, srcY,
                        GameLevel.tileWidth, GameLevel.tileHeight, 0);
            }
        }
        // Viền cạnh trái của map
        for (int row = 0; row < level.mapHeight; row++) {
            int screenX = row * (GameLevel.tileWidth / 2) + originX;
            // The two tileHeight/2 terms cancel, so the left edge lies at y = row*tileHeight/2 +
            // originY.
            int screenY = row * (GameLevel.tileHeight / 2) + GameLevel.tileHeight / 2 + originY
                    - GameLevel.tileHeight / 2;
            g.drawImage(level.leftCellImage, screenX, screenY, Graphics.TOP | Graphics.LEFT);
        }
        // Viền cạnh phải của map
        for (int x = 0; x < level.mapWidth; x++) {
            // The right edge starts where the left edge ends, at mapHeight half-tiles across, and
            // climbs by one half-tile per column.
            int screenX = level.mapHeight * (GameLevel.tileWidth / 2) + x * (GameLevel.tileWidth / 2) + originX;
            int screenY = level.mapHeight * (GameLevel.tileHeight / 2) - x * (GameLevel.tileHeight / 2) + originY
                    - GameLevel.tileHeight / 2;
            g.drawImage(level.rightCellImage, screenX, screenY, Graphics.TOP | Graphics.LEFT);
        }

        // Vẽ các đối tượng theo thứ tự đã sắp
        for (int i = 0; i < level.activeSprites.size(); i++) {
            Layer sprite = (Layer) level.activeSprites.elementAt(i);
            sprite.draw(g, level.markX, level.markY);
        }

        if (!GameState.playingClassic) {
            // Every nonzero slot count is drawn at the same offsetX/offsetY point.
            for (int k = 0; k < level.slotCounts.length; k++) {
                if (level.slotCounts[k] > 0) {
                    Renderer.drawOutlinedText(
                            g,
                            "" + level.slotCounts[k],
                            level.markX + level.offsetX,
                            level.markY + level.offsetY,
                            0,
                            -1,
                            -65536);
                }
            }
        }

        // Hoạt ảnh kỹ năng tại vị trí đã chọn
        if (GameState.cursor.canBlast) {
            if (level.blastActive) {
                level.blastAnimation.draw(g, level.markX + level.blastX, level.markY + level.blastY);
            }
        }

        // Khung tên đợt quái ở góc dưới phải
        if (level.showingWave) {
            final int padX = 5;
            final int padY = 5;
            // The wave box is the label width plus 10 px wide and font padding plus 10 px tall,
            // anchored to the bottom-right corner. A 60 px label gives a 70 px box.
            int boxW = GameState.font.stringWidth(level.waveLabel) + padX * 2;
            int boxH = GameState.fontHeight + padY * 2;
            int boxX = GameState.canvasWidth - boxW;
            int boxY = GameState.canvasHeight - boxH;
            Renderer.fillRoundedBox(g, boxX, boxY, boxW, boxH, 0x7AC8FF, 0x1184B6);
            g.setColor(-1);
            g.drawString(level.waveLabel, boxX + padX, boxY + padY, 0);
        }

        // Dòng gợi ý chạy ngang màn hình
        if (!GameState.playingClassic && level.tipShown) {
            final int tipStep = 2;
            final int tipAnchor = 0;
            final int yPos = 30;
            final int shadowColor = 0xFF0000;
            final int textColor = 0xFFFFFF;
            int textWidth = GameState.font.stringWidth(level.tips[level.tipIndex]);
            // The tip moves left 2 px per render call. It is done once tipScroll reaches canvasWidth +
            // textWidth, that is, once the text has fully left the screen. With canvasWidth 240 and a
            // 100 px text, that takes 170 frames.
            level.tipScroll += tipStep;
            if (level.tipScroll >= GameState.canvasWidth + textWidth) {
                level.tipScroll = 0;
                level.tipShown = false;
                level.tipTimeMs = System.currentTimeMillis();
            }
            g.setFont(GameState.font);
            Renderer.drawShadowText(g, level.tips[level.tipIndex],
                    GameState.canvasWidth - level.tipScroll,
                    yPos, tipAnchor, shadowColor, textColor);
        }

        // Cảnh báo hướng quái ra ngoài màn hình
        if (level.enemyOffLeft) {
            // All four direction warnings are drawn at the screen center.
            GameLevel.leftWarning.playAction(2, -1);
            GameLevel.leftWarning.draw(g, GameState.canvasWidth >> 1, GameState.canvasHeight >> 1);
        }
        if (level.enemyOffRight) {
            GameLevel.rightWarning.playAction(3, -1);
            GameLevel.rightWarning.draw(g, GameState.canvasWidth >> 1, GameState.canvasHeight >> 1);
        }
        if (level.enemyOffTop) {
            GameLevel.topWarning.playAction(0, -1);
            GameLevel.topWarning.draw(g, GameState.canvasWidth >> 1, GameState.canvasHeight >> 1);
        }
        if (level.enemyOffBottom) {
            GameLevel.bottomWarning.playAction(1, -1);
            GameLevel.bottomWarning.draw(g, GameState.canvasWidth >> 1, GameState.canvasHeight >> 1);
        }
        g.translate(0, 0);

        // The cursor is drawn after the world and warnings but before the HUD, so the HUD covers
        // it.
        GameState.cursor.draw(g, level.markX, level.markY);

        // HUD: tiền và số đợt
        if (GameState.playingClassic) {
            uiResources.getFrame(1).draw(g, GameState.canvasWidth >> 1, GameState.canvasHeight >> 1);
            int scoreX = GameState.canvasWidth / 2 + panelSprites[0].x;
            int scoreY = GameState.canvasHeight / 2 + panelSprites[0].y;
            int scoreGap = panelSprites[0].width;
            String scoreStr = "" + GameState.money;
            Renderer.drawNumberString(g, numberImages[0], 10, scoreStr, scoreX + scoreGap, scoreY, false,
                    GameState.canvasWidth, GameState.canvasHeight);
            int waveRowX = GameState.canvasWidth / 2 + panelSprites[1].x;
            int waveRowY = GameState.canvasHeight / 2 + panelSprites[1].y;
            int waveRowGap = panelSprites[1].width;
            // In classic mode the second number shows 30 minus escapedCount (enemies through).
            String waveRowStr = "" + (30 - level.escapedCount);
            Renderer.drawNumberString(g, numberImages[1], 12, waveRowStr, waveRowX + waveRowGap, waveRowY, false,
                    GameState.canvasWidth, GameState.canvasHeight);
            Renderer.drawOutlinedText(g, "Số thoát :", GameState.canvasWidth / 2 + panelSprites[3].x,
                    GameState.canvasHeight / 2 + panelSprites[3].y, Graphics.TOP | Graphics.LEFT, 0xFFFFFF, 0x000000);
        } else {
            uiResources.getFrame(0).draw(g, GameState.canvasWidth >> 1, GameState.canvasHeight >> 1);
            int scoreX = GameState.canvasWidth / 2 + hudSprites[0].x;
            int scoreY = GameState.canvasHeight / 2 + hudSprites[0].y;
            int scoreGap = hudSprites[0].width;
            String scoreStr = "" + GameState.money;
            Renderer.drawNumberString(g, numberImages[0], 10, scoreStr, scoreX + scoreGap, scoreY, false,
                    GameState.canvasWidth, GameState.canvasHeight);
            int waveRowX = GameState.canvasWidth / 2 + hudSprites[1].x;
            int waveRowY = GameState.canvasHeight / 2 + hudSprites[1].y;
            int waveRowGap = hudSprites[1].width;
            // Normal play shows enemiesKilled/totalUnits.
            String waveRowStr = "" + level.enemiesKilled + "/" + level.totalUnits();
            Renderer.drawNumberString(g, numberImages[1], 12, waveRowStr, waveRowX + waveRowGap, waveRowY, false,
                    GameState.canvasWidth, GameState.canvasHeight);
        }
    }

    // Khởi tạo màn đầu: chế độ classic dùng 500 tiền, còn lại chạy script mở đầu
    public final void startGame() {
        if (GameConfig.debugMode) {
            System.out.println("MapManager.initDefaultStart()");
        }
        if (GameState.playingClassic) {
            GameState.cache.clear();
            // Classic mode starts with 500 money and the cursor at the origin, and runs no intro
            // script.
            GameState.money = 500;
            resetCursor();
            return;
        }
        // Before the intro script starts, money, chapter, level and stage all go back to 0.
        resetProgress();
        Script script = AudioManager.loadScript("/" + GameConfig.initScript, true);
        AudioManager.playScript(script);
    }

    // Đặt lại tiền, chương, màn và con trỏ về ban đầu
    public final void resetProgress() {
        GameState.cache.clear();
        AudioManager.stopAll();
        resetCursor();
        GameState.money = 0;
        chapterIndex = 0;
        levelIndex = 0;
        stageNumber = 0;
        level.stageCount = 0;
    }

    // Nạp file màn theo chế độ chơi hoặc theo chương và màn hiện tại
    public final void loadLevel() {
        // playingDemo wins over classic mode. Otherwise the file name is themeNames[chapterIndex] +
        // "_" + levelIndex, so chapterIndex must be within themeNames.
        if (GameState.playingDemo) {
            SceneLoader.loadLevel(host, "zhanshi.dat", GameConfig.initX, GameConfig.initY);
            return;
        }
        if (GameState.playingClassic) {
            SceneLoader.loadLevel(host, "classic.dat", GameConfig.initX, GameConfig.initY);
            return;
        } else {
            SceneLoader.loadLevel(host, level.themeNames[chapterIndex] + "_" + levelIndex, GameConfig.initX,
                    GameConfig.initY);
        }
    }

    public final void onClick(int x, int y) {
    }

    public final void onRelease() {
    }

    /**
     * The level writes its save data first.
     */
    public final void writeTo(InputEvent event) {
        level.writeTo(event);
        // then the chapter, level and stage that loading the level needs after Continue
        event.writeInt(chapterIndex);
        event.writeInt(levelIndex);
        event.writeInt(stageNumber);
    }

    public final void readFrom(DataInputStream in) throws IOException {
        level.readFrom(in);
        chapterIndex = in.readInt();
        levelIndex = in.readInt();
        stageNumber = in.readInt();
    }

    public final void releaseImages() {
        host.resetWipe();
        System.out.println("clear!!!!!!!!!!!!!!!!!!");
        level.clearMap();
    }

    /**
     * This only clears the clearing flag and loads no images itself.
     */
    public final void loadImages() {
        if (level.clearing) {
            level.clearing = false;
        }
    }
}

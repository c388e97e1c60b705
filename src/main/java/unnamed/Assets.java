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
    public int mode = 0;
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
        // HUD frame 0 serves normal play and frame 1 serves cheat mode; their boxes place the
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
        GameState.currentScreen = new Cursor(level);
        GameState.currentScreen.setPosition(0, 0);
        GameState.currentScreen.setOffset(0, 0);
    }

    public final void update() {
        // Map chưa mở thì quay về menu, trừ khi đang ở chế độ cheat
        if (!GameState.cheatMode && !level.levelOpen) {
            host.setGameState(host.menu, -1, true, true, false);
            host.menu.setMode(5);
        }
        // Dựng lại danh sách vẽ mỗi frame theo thứ tự hiển thị
        level.activeSprites.removeAllElements();

        for (int i = 0; i < level.towers.size(); i++) {
            Monster towerGlobal = (Monster) level.towers.elementAt(i);
            GameLevel.insertSorted(level.activeSprites, towerGlobal);
        }

        for (int i = 0; i < level.missiles.size(); i++) {
            Plant missileGlobal = (Plant) level.missiles.elementAt(i);
            GameLevel.insertSorted(level.activeSprites, missileGlobal);
        }

        for (int i = 0; i < level.enemies.size(); i++) {
            Hero enemyGlobal = (Hero) level.enemies.elementAt(i);
            GameLevel.insertSorted(level.activeSprites, enemyGlobal);
        }

        for (int i = 0; i < level.effects.size(); i++) {
            Creature effectGlobal = (Creature) level.effects.elementAt(i);
            GameLevel.insertSorted(level.activeSprites, effectGlobal);
        }

        // Cập nhật quái: di chuyển, tấn công, trạng thái bị đánh và chết
        for (int i = 0; i < level.enemies.size(); i++) {
            Hero heroGlobal = (Hero) level.enemies.elementAt(i);
            int heroX = heroGlobal.level.markX + heroGlobal.getScreenX();
            int heroY = heroGlobal.level.markY + heroGlobal.getScreenY();
            // Ghi nhận hướng quái ra ngoài màn hình để hiện cảnh báo
            if (heroX < 0) {
                heroGlobal.waitCount = 3;
            } else if (heroX > GameState.maxLevel) {
                heroGlobal.waitCount = 4;
            } else {
                heroGlobal.waitCount = 0;
            }
            if (heroY < 0) {
                heroGlobal.flags = 1;
            } else if (heroY > GameState.mode) {
                heroGlobal.flags = 2;
            } else {
                heroGlobal.flags = 0;
            }
            switch (heroGlobal.state) {
                case 0:
                    heroGlobal.counter++;
                    // The enemy steps once every cellSize frames. With cellSize 4 it moves on
                    // every fourth update.
                    if (heroGlobal.counter >= heroGlobal.cellSize) {
                        heroGlobal.counter = 0;
                        heroGlobal.refresh();
                        heroGlobal.move();
                    }
                    break;
                case 3:
                    heroGlobal.counter++;
                    if (heroGlobal.counter >= heroGlobal.cellSize) {
                        heroGlobal.counter = 0;
                        heroGlobal.refresh();
                        heroGlobal.move();
                    }
                    // Đi tiếp xuống nhánh tấn công
                case 2: {
                    // Frame có hộp đánh thì gây sát thương lên các mục tiêu đang chặn
                    Hero heroOwner = heroGlobal;
                    // Hits apply only on animation frames that carry a type-one box, and only
                    // while ammo is positive.
                    if (heroOwner.overlay.hasTypeOneBox(heroOwner.frame) && heroOwner.ammo > 0) {
                        for (int j = 0; j < heroOwner.targets.size(); j++) {
                            Layer target = (Layer) heroOwner.targets.elementAt(j);
                            if (target.posX == 2) {
                                Monster theirUnit = (Monster) target;
                                theirUnit.takeDamage(heroOwner.attackPower);
                                if (theirUnit.isDead()) {
                                    theirUnit.killCount = 1;
                                    heroOwner.level.chargeFull = true;
                                    heroOwner.targets.removeElement(theirUnit);
                                    j--;
                                }
                            } else if (target.posX == 1) {
                                Plant myUnit = (Plant) target;
                                heroOwner.ammo--;
                                myUnit.takeDamage(heroOwner.attackPower);
                                if (myUnit.isDead()) {
                                    myUnit.setAction(10);
                                    heroOwner.targets.removeElement(myUnit);
                                    j--;
                                } else if (!myUnit.built) {
                                    if (myUnit.action == 2) {
                                        myUnit.setAction(9);
                                    } else {
                                        myUnit.setAction(8);
                                    }
                                }
                            }
                        }
                        heroOwner.ammo--;
                    }
                    break;
                }
                default:
                    break;
            }
            if (heroGlobal.paused3) {
                heroGlobal.badge.playAction(0, -1);
            }
            // Hiệu ứng trúng đòn theo loại đòn đã nhận
            if (heroGlobal.hurt) {
                if (heroGlobal.attackType == 0) {
                    GameState.saveFiles[0].playAction(0, 1);
                    if (GameState.saveFiles[0].isFinished()) {
                        heroGlobal.attackType = -1;
                    }
                } else if (heroGlobal.attackType == 1) {
                    GameState.saveFiles[1].playAction(0, 1);
                    if (GameState.saveFiles[1].isFinished()) {
                        heroGlobal.attackType = -1;
                    }
                }
            }
            heroGlobal.overlay.playAction(heroGlobal.frame, heroGlobal.dirty);
            if (heroGlobal.overlay.isFinished()) {
                switch (heroGlobal.state) {
                    case 1: {
                        Hero heroLocal = heroGlobal;
                        if (heroGlobal.overlay.hasTypeOneBox(heroLocal.frame)) {
                            for (int j = 0; j < heroLocal.targets.size(); j++) {
                                Layer targetEnemy = (Layer) heroLocal.targets.elementAt(j);
                                if (targetEnemy.posX == 2) {
                                    Monster theirLevel = (Monster) targetEnemy;
                                    theirLevel.takeDamage(heroLocal.attackPower);
                                    if (theirLevel.isDead()) {
                                        theirLevel.killCount = 1;
                                        heroLocal.level.chargeFull = true;
                                        heroLocal.targets.removeElement(theirLevel);
                                        j--;
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case 2:
                        heroGlobal.visible = false;
                        heroGlobal.setState(5);
                        break;

                    // After a hurt animation, an enemy that is still alive returns to its walking
                    // state (0) or its state 1 and clears hurt. A dead one goes to state 2, whose
                    // end hides it and sets state 5.
                    case 3:
                        if (heroGlobal.isDead()) {
                            heroGlobal.setState(2);
                        } else {
                            heroGlobal.setState(0);
                            heroGlobal.hurt = false;
                        }
                        break;

                    case 4:
                        if (heroGlobal.isDead()) {
                            heroGlobal.setState(2);
                        } else {
                            heroGlobal.setState(1);
                            heroGlobal.hurt = false;
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        // Cập nhật tháp: làm chậm quái, chọn mục tiêu, bắn và bị phá hủy
        for (int i = 0; i < level.missiles.size(); i++) {
            Plant missileLevel = (Plant) level.missiles.elementAt(i);
            // Tháp loại 3 làm dừng quái trong tầm
            if (missileLevel.posY == 3) {
                for (int j = 0; j < missileLevel.world.enemies.size(); j++) {
                    Hero enemyState = (Hero) missileLevel.world.enemies.elementAt(j);
                    if (!enemyState.isDead()) {
                        // The range test measures from the tower's screenWidth/screenOffsetY point
                        // to the enemy center, truncated to int. dx 30 and dy 40 give 50.
                        int fireWindow = Math.abs(missileLevel.screenWidth - enemyState.getCenterX());
                        int fireLane = Math.abs(missileLevel.screenOffsetY - enemyState.getCenterY());
                        int eyeRange = (int) Math.sqrt(fireWindow * fireWindow + fireLane * fireLane);
                        // A kind 3 tower only holds enemies in place while they are in range and
                        // releases them once they leave. It never locks a target in the scan
                        // below.
                        if (eyeRange <= missileLevel.getSubIndex()) {
                            if (!enemyState.paused3) {
                                enemyState.setPaused(true);
                            }
                        } else {
                            if (enemyState.paused3) {
                                enemyState.setPaused(false);
                            }
                        }
                    }
                }
            }
            switch (missileLevel.action) {
                case 2:
                    if (missileLevel.posY == 0 || missileLevel.posY == 3 || missileLevel.posY == 4) {
                        missileLevel.updateAi();
                    }
                    break;
                // Chờ hết thời gian hồi rồi chuyển sang tìm mục tiêu
                case 11: {
                    missileLevel.timer2 = System.currentTimeMillis();
                    long fireWhich = missileLevel.timer2 - missileLevel.lastActionTime;
                    // Cooldown is in milliseconds since lastActionTime, read from
                    // GameTable.rewards[kind][subLevel]. Both indexes must be within that table.
                    if (fireWhich >= GameTable.rewards[missileLevel.posY][missileLevel.subLevel]) {
                        missileLevel.setAction(12);
                    }
                    break;
                }
                // Tìm mục tiêu
                case 12: {
                    // In fullScreen mode, each hasTower flag lets maxOut run for only the first
                    // base-level tower of its kind to reach target search.
                    if (GameState.fullScreen) {
                        if (!missileLevel.world.hasTowerA && missileLevel.posY == 0 && missileLevel.isBaseLevel()) {
                            missileLevel.maxOut();
                            missileLevel.world.hasTowerA = true;
                        }
                        if (!missileLevel.world.hasTowerB && missileLevel.posY == 2 && missileLevel.isBaseLevel()) {
                            missileLevel.maxOut();
                            missileLevel.world.hasTowerB = true;
                        }
                        if (!missileLevel.world.hasTowerC && missileLevel.posY == 1 && missileLevel.isBaseLevel()) {
                            missileLevel.maxOut();
                            missileLevel.world.hasTowerC = true;
                        }
                        if (!missileLevel.world.hasTowerD && missileLevel.posY == 3 && missileLevel.isBaseLevel()) {
                            missileLevel.maxOut();
                            missileLevel.world.hasTowerD = true;
                        }
                    }
                    if (missileLevel.world.pendingSpawn) {
                        if (missileLevel.world.host.mode == 1) {
                            if (!missileLevel.world.stepAOn && missileLevel.posY == 0) {
                                missileLevel.world.stepAOn = true;
                            }
                        } else if (missileLevel.world.host.mode == 2) {
                            if (!missileLevel.world.stepAOn && missileLevel.posY == 0) {
                                missileLevel.world.stepAOn = true;
                            } else if (!missileLevel.world.hasTowerG && missileLevel.posY == 1) {
                                missileLevel.world.hasTowerG = true;
                            }
                        } else if (missileLevel.world.host.mode == 11) {
                            if (!missileLevel.world.stepAOn && missileLevel.posY == 0) {
                                missileLevel.world.stepAOn = true;
                            }
                        }
                    }
                    // A tower that already has a target skips the search and goes to firing. The
                    // continue also skips this tower's animation step below for this frame.
                    if (missileLevel.busy) {
                        missileLevel.setAction(2);
                        continue;
                    }
                    Plant plantState = missileLevel;
                    // Sắp xếp quái theo blockedCount giảm dần
                    for (int outerIndex = 0; outerIndex < plantState.world.enemies.size(); outerIndex++) {
                        for (int innerIndex = 0; innerIndex < plantState.world.enemies.size(); innerIndex++) {
                            Hero left = (Hero) plantState.world.enemies.elementAt(outerIndex);
                            Hero right = (Hero) plantState.world.enemies.elementAt(innerIndex);
                            if (left.blockedCount < right.blockedCount) {
                                plantState.world.enemies.removeElementAt(outerIndex);
                                plantState.world.enemies.insertElementAt(right, outerIndex);
                                plantState.world.enemies.removeElementAt(innerIndex);
                                plantState.world.enemies.insertElementAt(left, innerIndex);
                            }
                        }
                    }
                    // Khóa mục tiêu đầu tiên trong tầm phù hợp với loại tháp
                    for (int j = 0; j < plantState.world.enemies.size(); j++) {
                        Hero enemyScan = (Hero) plantState.world.enemies.elementAt(j);
                        if (!enemyScan.isDead()) {
                            int triRange = Math.abs(plantState.screenWidth - enemyScan.getCenterX());
                            int enemyRange = Math.abs(plantState.screenOffsetY - enemyScan.getCenterY());
                            int enemyDistance = (int) Math.sqrt(triRange * triRange + enemyRange * enemyRange);
                            if (plantState.posY == 0 || plantState.posY == 4) {
                                if (enemyDistance <= plantState.getSubIndex()) {
                                    if (enemyScan.phase != 2) {
                                        plantState.target = enemyScan;
                                        plantState.busy = true;
                                        break;
                                    }
                                }
                            } else if (plantState.posY == 2) {
                                if (enemyDistance <= plantState.getSubIndex()) {
                                    if (enemyScan.phase != 2) {
                                        plantState.target = enemyScan;
                                        plantState.busy = true;
                                        break;
                                    }
                                }
                            } else if (plantState.posY != 3) {
                                if (plantState.posY == 5) {
                                    if (enemyDistance <= plantState.getSubIndex()) {
                                        if (enemyScan.phase != 2) {
                                            plantState.target = enemyScan;
                                            plantState.busy = true;
                                            break;
                                        }
                                    }
                                } else if (plantState.posY == 1 && enemyDistance <= plantState.getSubIndex()) {
                                    if (enemyScan.phase == 2) {
                                        plantState.target = enemyScan;
                                        plantState.busy = true;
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
            missileLevel.frameData.playAction(missileLevel.animFrame, missileLevel.stateChanged);
            if (missileLevel.frameData.isFinished()) {
                switch (missileLevel.action) {
                    case 0:
                        // Action 0 is the building phase; when its animation ends the tower starts
                        // looking for targets.
                        System.out.println("Xây dựng được hoàn thành");
                        missileLevel.setAction(12);
                        break;
                    case 2:
                        // Kinds 1, 2 and 5 fire once per finished animation and then cool down in
                        // action 11. Kinds 0, 3 and 4 call updateAi every frame while in action 2
                        // (line 270).
                        if (missileLevel.posY == 1 || missileLevel.posY == 2 || missileLevel.posY == 5) {
                            missileLevel.updateAi();
                            missileLevel.setAction(11);
                        }
                        break;
                    case 8:
                        if (missileLevel.isDead()) {
                            missileLevel.setAction(10);
                        } else {
                            missileLevel.setAction(12);
                        }
                        break;
                    case 9:
                        if (missileLevel.isDead()) {
                            missileLevel.setAction(10);
                        } else {
                            missileLevel.setAction(12);
                        }
                        break;
                    case 10: {
                        // Tháp bị phá: ẩn đi rồi gỡ khỏi danh sách
                        missileLevel.visible = false;
                        GameLevel worldA2 = missileLevel.world;
                        for (int j = 0; j < worldA2.missiles.size(); j++) {
                            Plant missileData = (Plant) worldA2.missiles.elementAt(j);
                            if (!missileData.visible) {
                                missileData.release();
                                worldA2.missiles.removeElement(missileData);
                                j--;
                            }
                        }
                        for (int j = 0; j < worldA2.activeSprites.size(); j++) {
                            Layer missileRuntime = (Layer) worldA2.activeSprites.elementAt(j);
                            if (!missileRuntime.visible) {
                                worldA2.activeSprites.removeElement(missileRuntime);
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
            Creature effectLevel = (Creature) level.effects.elementAt(i);
            switch (effectLevel.state) {
                case 3:
                    effectLevel.targetY += effectLevel.velY;
                    if (effectLevel.targetY >= effectLevel.homeY) {
                        effectLevel.setState(1);
                    }
                    break;
                case 0: {
                    effectLevel.targetX += effectLevel.velX;
                    effectLevel.targetY += effectLevel.velY;
                    // Arrival counts on each axis within plus or minus baseVel of home. Either
                    // axis alone is enough, and then both axes snap to home. With homeX 100 and
                    // baseVelX 5, a targetX of 96 counts as arrived.
                    boolean flyArrivedX = effectLevel.targetX >= (effectLevel.homeX - effectLevel.baseVelX)
                            && effectLevel.targetX <= (effectLevel.homeX + effectLevel.baseVelX);
                    boolean flyArrivedY = effectLevel.targetY >= (effectLevel.homeY - effectLevel.baseVelY)
                            && effectLevel.targetY <= (effectLevel.homeY + effectLevel.baseVelY);
                    if (flyArrivedX || flyArrivedY) {
                        effectLevel.velX = 0;
                        effectLevel.targetX = effectLevel.homeX;
                        effectLevel.velY = 0;
                        effectLevel.targetY = effectLevel.homeY;
                    }
                    if (effectLevel.posY == 0) {
                        boolean bulletHitFrame = effectLevel.image.hasTypeOneBox(effectLevel.mode);
                        if (bulletHitFrame) {
                            for (int j = 0; j < effectLevel.targets.size(); j++) {
                                Hero enemyState = (Hero) effectLevel.targets.elementAt(j);
                                // stationary is the number of hits this projectile has left. For
                                // kind 0 it is spent once per target hit. In state 1 (line 532) it
                                // is spent once per hit frame, whatever the number of targets.
                                if (effectLevel.stationary > 0) {
                                    enemyState.attackType = 0;
                                    enemyState.takeDamage(effectLevel.range);
                                    effectLevel.stationary--;
                                    // A hit sends an enemy with blockedCount 0 to state 4 and any
                                    // other enemy to state 3. In cheat mode it always goes to
                                    // state 3.
                                    if (!GameState.cheatMode && enemyState.blockedCount == 0) {
                                        enemyState.setState(4);
                                    } else {
                                        enemyState.setState(3);
                                    }
                                }
                            }
                        }
                    } else if (effectLevel.posY == 4) {
                        boolean rocketHitFrame = effectLevel.image.hasTypeOneBox(effectLevel.mode);
                        if (rocketHitFrame) {
                            for (int j = 0; j < effectLevel.targets.size(); j++) {
                                Hero enemyState = (Hero) effectLevel.targets.elementAt(j);
                                // Kind 4 skips targets that are already in the hurt state, so one
                                // target is not hit again while it is hurt.
                                if (!enemyState.hurt) {
                                    enemyState.takeDamage(effectLevel.range);
                                    if (!GameState.cheatMode && enemyState.blockedCount == 0) {
                                        enemyState.setState(4);
                                    } else {
                                        enemyState.setState(3);
                                    }
                                }
                            }
                        }
                    }
                    // Đã tới đích
                    if (effectLevel.targetX == effectLevel.homeX && effectLevel.targetY == effectLevel.homeY) {
                        // Kind 1 deals its damage only after reaching home. Kind 2 does no damage
                        // on arrival and switches to the burst state 1.
                        if (effectLevel.posY == 1) {
                            boolean fireballHitFrame = effectLevel.image.hasTypeOneBox(effectLevel.mode);
                            if (fireballHitFrame) {
                                for (int j = 0; j < effectLevel.targets.size(); j++) {
                                    Hero enemyState = (Hero) effectLevel.targets.elementAt(j);
                                    enemyState.attackType = 1;
                                    enemyState.takeDamage(effectLevel.range);
                                    if (!GameState.cheatMode && enemyState.blockedCount == 0) {
                                        enemyState.setState(4);
                                    } else {
                                        enemyState.setState(3);
                                    }
                                }
                                effectLevel.setState(2);
                            }
                        } else if (effectLevel.posY == 2) {
                            effectLevel.setState(1);
                        }
                    }
                    break;
                }
                case 1: {
                    boolean rocketBurstFrame = effectLevel.image.hasTypeOneBox(effectLevel.mode);
                    if (rocketBurstFrame) {
                        for (int j = 0; j < effectLevel.targets.size(); j++) {
                            Hero enemyState = (Hero) effectLevel.targets.elementAt(j);
                            if (enemyState == null) {
                                continue;
                            }
                            if (effectLevel.stationary > 0) {
                                enemyState.takeDamage(effectLevel.range);
                                if (!GameState.cheatMode && enemyState.blockedCount == 0) {
                                    enemyState.setState(4);
                                } else {
                                    enemyState.setState(3);
                                }
                            }
                        }
                        effectLevel.stationary--;
                    }
                    break;
                }
                default:
                    break;
            }
            effectLevel.image.playAction(effectLevel.mode, effectLevel.stage);
            if (effectLevel.image.isFinished()) {
                switch (effectLevel.state) {
                    case 0:
                        if (effectLevel.posY == 0 || effectLevel.posY == 4) {
                            effectLevel.setState(2);
                        }
                        break;
                    case 1:
                        effectLevel.setState(2);
                        break;
                    default:
                        break;
                }
            }
        }

        // Bật cảnh báo theo hướng của con quái đầu tiên ra ngoài màn hình
        GameLevel levelData = level;
        // Only the first enemy with a nonzero direction code decides which warning is raised.
        int wY = 0;
        int hY = 0;
        Hero warningLevel;
        for (int i = 0; i < levelData.enemies.size(); i++) {
            warningLevel = (Hero) levelData.enemies.elementAt(i);
            if (warningLevel.waitCount != 0) {
                wY = warningLevel.waitCount;
                break;
            }
        }
        if (wY == 3) {
            levelData.ready = true;
            levelData.dirty = false;
        } else if (wY == 4) {
            levelData.dirty = true;
            levelData.ready = false;
        } else {
            levelData.ready = false;
            levelData.dirty = false;
        }
        for (int i = 0; i < levelData.enemies.size(); i++) {
            warningLevel = (Hero) levelData.enemies.elementAt(i);
            if (warningLevel.flags != 0) {
                hY = warningLevel.flags;
                break;
            }
        }
        if (hY == 1) {
            levelData.changed = true;
            levelData.dropped = false;
        } else if (hY == 2) {
            levelData.dropped = true;
            levelData.changed = false;
        } else {
            levelData.changed = false;
            levelData.dropped = false;
        }
        // Hiện gợi ý sau mỗi khoảng thời gian
        GameLevel levelDomain2 = level;
        // The next tip shows goldCap milliseconds after tipTimeMs. render resets that time when a
        // tip finishes scrolling.
        if (!levelDomain2.tipShown && System.currentTimeMillis() - levelDomain2.tipTimeMs >= levelDomain2.goldCap) {
            levelDomain2.showTip();
        }
        // Waves, tutorials, results and input all run only when GameState.busy is set and the
        // level is open.
        if (GameState.busy && level.levelOpen) {
            if (GameState.cheatMode) {
                GameLevel levelA = level;
                if (levelA.chargeFull) {
                    SceneLoader.openMenu(levelA.host.host);
                } else if (levelA.remaining <= 0 && levelA.waveActive) {
                    SceneLoader.openOptions(levelA.host.host);
                }
                if (level.waveActive) {
                    GameLevel levelB = level;
                    if (!levelB.chargeFull && levelB.remaining > 0) {
                        // A waveIndex of 0 or less means the current wave is spent, and the next
                        // row loads only when the level is not initialized. Otherwise spawning
                        // keeps ticking.
                        if (levelB.waveIndex <= 0) {
                            if (!levelB.initialized) {
                                // Nạp tham số đợt kế tiếp từ StageTable
                                GameLevel levelChid = levelB;
                                int waveIndex;
                                // Past the end of StageTable the row is not read, but the old
                                // waveParams are applied again below. The last wave then repeats.
                                if ((waveIndex = levelB.selectedIndex) < StageTable.stages.length) {
                                    levelChid.waveParams[0] = StageTable.stages[waveIndex].enemyType;
                                    levelChid.waveParams[1] = StageTable.stages[waveIndex].enemyLevel;
                                    levelChid.waveParams[2] = StageTable.stages[waveIndex].unitIndex;
                                    levelChid.waveParams[3] = StageTable.stages[waveIndex].waves;
                                    levelChid.waveParams[4] = StageTable.stages[waveIndex].count;
                                    levelChid.selectedIndex = waveIndex;
                                    levelChid.selectedIndex++;
                                }
                                levelChid.waveIndex = levelChid.waveParams[3];
                                levelChid.spawnCountdown = levelChid.waveParams[4];
                                levelChid.updateWaveLabel(levelChid.waveParams[2]);
                                levelChid.spawning = false;
                                // Loading a wave empties the enemy list and the per-type counts.
                                levelChid.enemies.removeAllElements();
                                levelChid.clearTypeCounts();
                            }
                        } else {
                            levelB.tickSpawn();
                        }
                    }
                } else {
                    level.updateEnemies();
                }
            } else if (GameState.fullScreen) {
                // Chọn bước hướng dẫn theo chương
                if (level.initialized) {
                    if (!level.pendingMove) {
                        // Chapters 0 to 4 each start the tutorial at their own step, and other
                        // chapters start nothing.
                        switch (level.stageCount) {
                            case 0:
                                host.effect = new TutorialScene(host);
                                host.setGameState(host.effect, -1, true, true, false);
                                host.effect.setStep(0);
                                break;
                            case 1:
                                host.effect = new TutorialScene(host);
                                host.setGameState(host.effect, -1, true, true, false);
                                host.effect.setStep(4);
                                break;
                            case 2:
                                host.effect = new TutorialScene(host);
                                host.setGameState(host.effect, -1, true, true, false);
                                host.effect.setStep(11);
                                break;
                            case 3:
                                host.effect = new TutorialScene(host);
                                host.setGameState(host.effect, -1, true, true, false);
                                host.effect.setStep(19);
                                break;
                            case 4:
                                host.effect = new TutorialScene(host);
                                host.setGameState(host.effect, -1, true, true, false);
                                host.effect.setStep(33);
                                break;
                        }
                    } else if (level.stageCount == 0 && level.hasTowerA) {
                        host.effect = new TutorialScene(host);
                        host.setGameState(host.effect, -1, true, true, false);
                        host.effect.setStep(3);
                    } else if (level.stageCount == 1 && level.hasTowerB) {
                        host.effect = new TutorialScene(host);
                        host.setGameState(host.effect, -1, true, true, false);
                        host.effect.setStep(10);
                    } else if (level.stageCount == 2 && level.hasTowerC) {
                        host.effect = new TutorialScene(host);
                        host.setGameState(host.effect, -1, true, true, false);
                        host.effect.setStep(18);
                    } else if (level.stageCount == 3 && level.hasTowerD) {
                        host.effect = new TutorialScene(host);
                        host.setGameState(host.effect, -1, true, true, false);
                        host.effect.setStep(30);
                    }
                }
            } else {
                // Màn hướng dẫn: mở hộp thoại theo tiến độ rồi dừng cập nhật frame này
                if (level.stepBOn) {
                    // Each branch opens one dialog and returns, so input, cleanup and the blast
                    // are skipped for this frame.
                    if (mode == 1) {
                        if (!level.pendingSpawn) {
                            host.dialog = new TutorialScreen(host);
                            host.setGameState(host.dialog, -1, true, true, false);
                            host.dialog.setState(111);
                            return;
                        }
                        if (level.stepAOn && !level.hasTowerE) {
                            host.dialog = new TutorialScreen(host);
                            host.setGameState(host.dialog, -1, true, true, false);
                            host.dialog.setState(9);
                            return;
                        }
                        if (level.hasTowerE) {
                            host.dialog = new TutorialScreen(host);
                            host.setGameState(host.dialog, -1, true, true, false);
                            host.dialog.setState(11);
                            return;
                        }
                    } else if (mode == 2) {
                        if (!level.pendingSpawn) {
                            if (!level.hasTowerF) {
                                host.dialog = new TutorialScreen(host);
                                host.setGameState(host.dialog, -1, true, true, false);
                                host.dialog.setState(112);
                                return;
                            }
                            if (!level.hasTowerG) {
                                host.dialog = new TutorialScreen(host);
                                host.setGameState(host.dialog, -1, true, true, false);
                                host.dialog.setState(113);
                                return;
                            }
                        } else {
                            // Here host.dialog must already exist, because its option from the
                            // previous dialog picks the next step.
                            if (level.stepAOn && host.dialog.option == 1) {
                                host.dialog = new TutorialScreen(host);
                                host.setGameState(host.dialog, -1, true, true, false);
                                host.dialog.setState(14);
                                return;
                            }
                            if (level.hasTowerG && host.dialog.option == 2) {
                                host.dialog = new TutorialScreen(host);
                                host.setGameState(host.dialog, -1, true, true, false);
                                host.dialog.setState(20);
                                return;
                            }
                        }
                    } else if (mode == 11) {
                        if (!level.pendingSpawn) {
                            host.dialog = new TutorialScreen(host);
                            host.setGameState(host.dialog, -1, true, true, false);
                            host.dialog.setState(114);
                            return;
                        }
                        if (level.stepAOn && !level.hasTowerH) {
                            host.dialog = new TutorialScreen(host);
                            host.setGameState(host.dialog, -1, true, true, false);
                            host.dialog.setState(23);
                            return;
                        }
                        if (level.hasTowerH && !level.hasTowerI) {
                            host.dialog = new TutorialScreen(host);
                            host.setGameState(host.dialog, -1, true, true, false);
                            host.dialog.setState(24);
                            return;
                        }
                        if (level.hasTowerI) {
                            host.dialog = new TutorialScreen(host);
                            host.setGameState(host.dialog, -1, true, true, false);
                            host.dialog.setState(27);
                        }
                    }
                    // In tutorial mode update always ends here, even when no dialog opened.
                    return;
                }

                // Thua hoặc hết đợt thì mở menu kết quả
                GameLevel levelC = level;
                if (levelC.chargeFull) {
                    if (!levelC.pendingExit) {
                        levelC.host.host.setGameState(levelC.host.host.menu, -1, true, true, false);
                        levelC.host.host.menu.setMode(6);
                        levelC.tipShown = false;
                    } else if (!levelC.flagH) {
                        levelC.host.host.setGameState(levelC.host.host.menu, -1, true, true, false);
                        levelC.host.host.menu.setMode(4);
                    }
                } else if (levelC.remaining <= 0 && levelC.waveActive) {
                    if (!levelC.pendingExit) {
                        levelC.host.host.setGameState(levelC.host.host.menu, -1, true, true, false);
                        levelC.host.host.menu.setMode(6);
                        levelC.tipShown = false;
                    } else if (levelC.stepCOn) {
                        if (!levelC.flagH) {
                            levelC.host.host.setGameState(levelC.host.host.menu, -1, true, true, false);
                            // Tìm tháp chính (loại 1) để xếp hạng theo độ bền
                            Monster towerState = null;
                            for (int i = 0; i < levelC.towers.size(); i++) {
                                Monster unitEntry = (Monster) levelC.towers.elementAt(i);
                                if (unitEntry.posX == 2 && unitEntry.posY == 1) {
                                    towerState = unitEntry;
                                    break;
                                }
                            }
                            // This grading expects a Monster with posX 2 and kind 1 among the
                            // towers. Grade 0 needs health level 1 with maxEnemyPos at least 6.
                            // Grade 1 needs health level 1 with maxEnemyPos in 0..5. Health levels
                            // 2 to 4 map straight to grades 2 to 4.
                            if (levelC.maxEnemyPos >= 6 && towerState.getHealthLevel() == 1) {
                                levelC.host.host.menu.setMode(0);
                            } else if (levelC.maxEnemyPos >= 0 && levelC.maxEnemyPos < 6 && towerState.getHealthLevel() == 1) {
                                levelC.host.host.menu.setMode(1);
                            } else if (towerState.getHealthLevel() == 2) {
                                levelC.host.host.menu.setMode(2);
                            } else if (towerState.getHealthLevel() == 3) {
                                levelC.host.host.menu.setMode(3);
                            } else if (towerState.getHealthLevel() == 4) {
                                levelC.host.host.menu.setMode(4);
                            }
                        } else {
                            levelC.host.saveGame();
                        }
                    }
                }
                if (level.waveActive) {
                    GameLevel levelB = level;
                    if (!levelB.chargeFull && levelB.remaining > 0) {
                        if (levelB.waveIndex <= 0) {
                            if (!levelB.initialized) {
                                GameLevel levelD = levelB;
                                if (!levelB.pendingMove) {
                                    // Tìm dòng đợt kế tiếp khớp loại map và màn
                                    for (int dispIndex = levelD.selectedIndex; dispIndex < CreatTable.creatures.length; dispIndex++) {
                                        if (CreatTable.creatures[dispIndex].mapType == levelD.mapType
                                                && CreatTable.creatures[dispIndex].stage == levelD.stageIndex) {
                                            levelD.waveParams[0] = CreatTable.creatures[dispIndex].enemyType;
                                            levelD.waveParams[1] = CreatTable.creatures[dispIndex].enemyLevel;
                                            levelD.waveParams[2] = CreatTable.creatures[dispIndex].unitIndex;
                                            levelD.waveParams[3] = CreatTable.creatures[dispIndex].waves;
                                            levelD.waveParams[4] = CreatTable.creatures[dispIndex].count;
                                            levelD.selectedIndex = dispIndex;
                                            levelD.selectedIndex++;
                                            break;
                                        }
                                    }
                                } else {
                                    int resultIndex;
                                    if ((resultIndex = levelD.selectedIndex) < ShowTable.shows.length) {
                                        levelD.waveParams[0] = ShowTable.shows[resultIndex].enemyType;
                                        levelD.waveParams[1] = ShowTable.shows[resultIndex].enemyLevel;
                                        levelD.waveParams[2] = ShowTable.shows[resultIndex].unitIndex;
                                        levelD.waveParams[3] = ShowTable.shows[resultIndex].waves;
                                        levelD.waveParams[4] = ShowTable.shows[resultIndex].count;
                                        levelD.selectedIndex = resultIndex;
                                        levelD.selectedIndex++;
                                    }
                                    // pendingMove lasts for one ShowTable row, and later waves
                                    // come from WaveTable.
                                    levelD.pendingMove = false;
                                }
                                levelD.waveIndex = levelD.waveParams[3];
                                levelD.spawnCountdown = levelD.waveParams[4];
                                levelD.updateWaveLabel(levelD.waveParams[2]);
                                levelD.spawning = false;
                                levelD.enemies.removeAllElements();
                                levelD.clearTypeCounts();
                            }
                        } else {
                            levelB.tickSpawn();
                        }
                    }
                } else {
                    level.updateEnemies();
                }
            }
            // At most one audio channel fires per frame: the first whose trigger returns true ends
            // the loop.
            for (int i = 0; i < level.audioChannels.size(); i++) {
                AudioClip audioState = (AudioClip) level.audioChannels.elementAt(i);
                if (level.levelOpen && audioState.trigger(this)) {
                    break;
                }
            }
            // Chọn đối tượng dưới con trỏ và xác định ô có xây được không
            int showCursorState;
            // Codes for showCursorState: -1 means an empty buildable block, 0 means not buildable,
            // 1 means a Plant is selected, 2 means a Monster is selected. Every path out of this
            // block assigns it.
            pick:
            {
                for (int i = 0; i < level.activeSprites.size(); i++) {
                    Layer enemyCell = (Layer) level.activeSprites.elementAt(i);
                    // The footprint of a layer runs alignment..alignment+zOrder by
                    // opacity..opacity+scale. Selection and the blocking tests below both test
                    // the cursor cell against it.
                    if (GameState.currentScreen.alignment >= enemyCell.alignment
                            && GameState.currentScreen.alignment < enemyCell.alignment + enemyCell.zOrder
                            && GameState.currentScreen.opacity >= enemyCell.opacity
                            && GameState.currentScreen.opacity < enemyCell.opacity + enemyCell.scale) {
                        // posX works as a side tag. 1 is a Plant and 2 is a Monster, and the casts
                        // elsewhere rely on it.
                        if (enemyCell.posX == 1) {
                            GameState.currentScreen.selectedLayer = enemyCell;
                            GameState.currentScreen.selectedLayer.paused = true;
                            if (enemyCell.posY == 0) {
                                GameState.currentScreen.unlocked[0] = GameState.currentScreen.rebuildUnlocked;
                            } else {
                                GameState.currentScreen.unlocked[0] = false;
                            }
                            showCursorState = 1;
                            break pick;
                        } else if (enemyCell.posX == 2) {
                            GameState.currentScreen.selectedLayer = enemyCell;
                            GameState.currentScreen.selectedLayer.paused = true;
                            showCursorState = 2;
                            break pick;
                        }
                        // A hit on a layer of any other posX clears the selection and keeps
                        // scanning the remaining sprites.
                        if (GameState.currentScreen.selectedLayer != null) {
                            GameState.currentScreen.selectedLayer.paused = false;
                        }
                        GameState.currentScreen.selectedLayer = null;
                        continue;
                    }
                    if (GameState.currentScreen.alignment >= enemyCell.alignment
                            && GameState.currentScreen.alignment < enemyCell.alignment + enemyCell.zOrder
                            && GameState.currentScreen.opacity >= enemyCell.opacity
                            && GameState.currentScreen.opacity < enemyCell.opacity + enemyCell.scale) {
                        if (GameState.currentScreen.selectedLayer != null) {
                            GameState.currentScreen.selectedLayer.paused = false;
                        }
                        GameState.currentScreen.selectedLayer = null;
                        showCursorState = 0;
                        break pick;
                    }
                    // Ô sát cạnh trên của đối tượng
                    if (GameState.currentScreen.alignment >= enemyCell.alignment - 1
                            && GameState.currentScreen.alignment < enemyCell.alignment + enemyCell.zOrder
                            && GameState.currentScreen.opacity == enemyCell.opacity - 1) {
                        if (GameState.currentScreen.selectedLayer != null) {
                            GameState.currentScreen.selectedLayer.paused = false;
                        }
                        GameState.currentScreen.selectedLayer = null;
                        showCursorState = 0;
                        break pick;
                    }
                    // Ô sát cạnh trái của đối tượng
                    if (GameState.currentScreen.alignment == enemyCell.alignment - 1
                            && GameState.currentScreen.opacity >= enemyCell.opacity - 1
                            && GameState.currentScreen.opacity < enemyCell.opacity + enemyCell.scale) {
                        if (GameState.currentScreen.selectedLayer != null) {
                            GameState.currentScreen.selectedLayer.paused = false;
                        }
                        GameState.currentScreen.selectedLayer = null;
                        showCursorState = 0;
                        break pick;
                    }
                    if (GameState.currentScreen.selectedLayer != null) {
                        GameState.currentScreen.selectedLayer.paused = false;
                    }
                    GameState.currentScreen.selectedLayer = null;
                }

                // Ô trống: xây được khi cả bốn ô ở lớp 0 và lớp 3 đều không âm
                int cursorX = GameState.currentScreen.alignment;
                int cursorY = GameState.currentScreen.opacity;

                // A tower takes a 2x2 block starting at the cursor tile. Every one of those four
                // cells must be non-negative in both layer 0 and layer 3. This reads tileX+1 and
                // tileY+1, so the cursor must stay at least one tile away from the last row and
                // column of tileLayers.
                if (level.tileLayers[0][cursorY][cursorX] >= 0
                        && level.tileLayers[0][cursorY][cursorX + 1] >= 0
                        && level.tileLayers[0][cursorY + 1][cursorX] >= 0
                        && level.tileLayers[0][cursorY + 1][cursorX + 1] >= 0
                        && level.tileLayers[3][cursorY][cursorX] >= 0
                        && level.tileLayers[3][cursorY][cursorX + 1] >= 0
                        && level.tileLayers[3][cursorY + 1][cursorX] >= 0
                        && level.tileLayers[3][cursorY + 1][cursorX + 1] >= 0) {
                    showCursorState = -1;
                } else {
                    if (GameState.currentScreen.selectedLayer != null) {
                        GameState.currentScreen.selectedLayer.paused = false;
                    }
                    GameState.currentScreen.selectedLayer = null;
                    showCursorState = 0;
                }
            }
            if (showCursorState != 0) {
                GameState.currentScreen.cursorIndex = 0;
            }

            // Xử lý phím: di chuyển con trỏ, mở menu, xây, nâng cấp, sửa
            if (GameState.isMenuState()) {
                // Key repeat: the action fires on the first frame the key is held (subState 1),
                // then waits until subState reaches maxItems and from then on fires every frame,
                // with subState clamped there. With maxItems 5 it fires on frames 1, 5, 6, 7 and
                // so on. The same pattern repeats for the pause, title and options keys below.
                if (++GameState.subState == 1) {
                    GameState.currentScreen.navigateMenu(level);
                } else if (GameState.subState >= GameState.maxItems) {
                    GameState.subState = GameState.maxItems;
                    GameState.currentScreen.navigateMenu(level);
                }
            } else if (GameState.isPauseState()) {
                if (++GameState.subState == 1) {
                    GameState.currentScreen.navigatePause(level);
                } else if (GameState.subState >= GameState.maxItems) {
                    GameState.subState = GameState.maxItems;
                    GameState.currentScreen.navigatePause(level);
                }
            } else if (GameState.isTitleState()) {
                if (++GameState.subState == 1) {
                    GameState.currentScreen.navigateTitle(level);
                } else if (GameState.subState >= GameState.maxItems) {
                    GameState.subState = GameState.maxItems;
                    GameState.currentScreen.navigateTitle(level);
                }
            } else if (GameState.isOptionsState()) {
                if (++GameState.subState == 1) {
                    GameState.currentScreen.navigateOptions(level);
                } else if (GameState.subState >= GameState.maxItems) {
                    GameState.subState = GameState.maxItems;
                    GameState.currentScreen.navigateOptions(level);
                }
            } else if (GameState.isDeadState()) {
                host.setGameState(host.titleScreen, -1, true, true, false);
                host.titleScreen.setState(0);
                GameState.resetState();
            } else if (GameState.isLoadState()) {
                // Outside cheat mode, the action key does nothing on map type 0, stage 0.
                if (!GameState.cheatMode && level.mapType == 0 && level.stageIndex == 0) {
                    GameState.resetState();
                    return;
                }
                if (showCursorState == -1) {
                    // Ô trống: mở menu xây tháp
                    if (GameState.currentScreen.selectedLayer != null
                            && ((Plant) GameState.currentScreen.selectedLayer).action == 0) {
                        GameState.resetState();
                        return;
                    }
                    host.setGameState(host.optionsScreen, -1, true, true, false);
                    host.optionsScreen.setState(5);
                } else if (showCursorState == 0) {
                    GameState.currentScreen.cursorIndex = 1;
                    SceneLoader.queueMessage("Khu vực này không thể xây dựng", true);
                } else if (showCursorState == 1) {
                    // Đang chọn tháp: mở menu tháp
                    if (GameState.currentScreen.selectedLayer != null
                            && ((Plant) GameState.currentScreen.selectedLayer).action == 0) {
                        GameState.resetState();
                        return;
                    }
                    host.setGameState(host.optionsScreen, -1, true, true, false);
                    host.optionsScreen.setState(6);
                } else if (showCursorState == 2) {
                    // Đang chọn công trình: mở menu sửa chữa
                    if (!GameState.currentScreen.canRepair) {
                        GameState.resetState();
                        return;
                    }
                    if (GameState.currentScreen.selectedLayer != null) {
                        Monster tower = (Monster) GameState.currentScreen.selectedLayer;
                        if (tower.getHealthLevel() == 1) {
                            SceneLoader.queueMessage("Độ bền là đầy đủ", true);
                            GameState.resetState();
                            return;
                        }
                    }
                    host.setGameState(host.optionsScreen, -1, true, true, false);
                    host.optionsScreen.setState(3);
                }
                // resetState consumes the key, so one press opens at most one menu.
                GameState.resetState();
            } else if (GameState.isShopState()) {
                // The shop key only toggles music.
                GameState.musicOn = !GameState.musicOn;
                GameState.resetState();

            } else if (GameState.isBattleState()) {
                // Kích hoạt kỹ năng tại ô con trỏ, tốn 1500 tiền
                if (GameState.cheatMode) {
                    GameState.resetState();
                    return;
                }
                if (!GameState.currentScreen.canBuy) {
                    GameState.resetState();
                    return;
                }
                // Only one blast can run at a time.
                if (level.blastActive) {
                    GameState.resetState();
                    return;
                }
                // Below 1500, a real refusal happens only when gameplayState.count is above 3.
                // Otherwise score jumps to 9999 before the charge, so 800 becomes 9999 and then
                // 8499.
                if (GameState.score < 1500) {
                    if (GameState.cheatMode || GameMain.instance.gameplayState.mode > 3) {
                        SceneLoader.queueMessage("thiếu tiền", true);
                        GameState.resetState();
                        return;
                    }
                    SceneLoader.queueMessage("Không giới hạn tiền từ bản demo", true);
                    GameState.score = 9999;
                }
                // Mode 3 skips the charge.
                if (mode != 3) {
                    GameState.score -= 1500;
                }
                level.initPosition(
                        GameState.currentScreen.getTileX(),
                        GameState.currentScreen.getTileY());
                GameState.resetState();
            }
        }

        // Gỡ các hiệu ứng và đối tượng đã ẩn
        GameLevel levelExc = level;
        // Invisible effects are released and dropped, and their sprites are removed from the draw
        // list.
        for (int i = 0; i < levelExc.effects.size(); i++) {
            Creature expiryRuntime = (Creature) levelExc.effects.elementAt(i);
            if (!expiryRuntime.visible) {
                expiryRuntime.release();
                levelExc.effects.removeElement(expiryRuntime);
                i--;
            }
        }
        for (int i = 0; i < levelExc.activeSprites.size(); i++) {
            Layer expiredRuntime = (Layer) levelExc.activeSprites.elementAt(i);
            if (!expiredRuntime.visible) {
                levelExc.activeSprites.removeElement(expiredRuntime);
                i--;
            }
        }

        // Kỹ năng đang chạy: gây sát thương cho quái trong bán kính 70
        GameLevel levelIssue;
        Cursor cursorScreenView = GameState.currentScreen;
        // The blast needs both canBuy and blastActive. It stops when the timer animation finishes
        // (line 1142).
        if (cursorScreenView.canBuy && (levelIssue = level).blastActive) {
            for (int scanIndex = 0; scanIndex < levelIssue.enemies.size(); scanIndex++) {
                Hero heroDamage = (Hero) levelIssue.enemies.elementAt(scanIndex);
                if (heroDamage.isDead()) {
                    continue;
                }
                int distX = Math.abs(levelIssue.blastX - heroDamage.getCenterX());
                int distY = Math.abs(levelIssue.blastY - heroDamage.getCenterY());
                int dupRadius = (int) Math.sqrt(distX * distX + distY * distY);
                // The distance is truncated to int, so a true distance up to just under 71 still
                // counts as inside the 70 radius.
                if (dupRadius <= 70) {
                    if (heroDamage.phase == 4) {
                        // Scaled damage for enemyType 4 is floored at 1. With damageBase 30 and
                        // blastPercents[1] of 2, 30*2/100 is 0, so it becomes 1.
                        int heroTumbleDamage = heroDamage.maxHp * levelIssue.blastPercents[1] / 100;
                        if (heroTumbleDamage < 1) {
                            heroTumbleDamage = 1;
                        }
                        // Damage only lands on frames where the blast animation has a type-one box
                        // at action 0, so the blast hurts once per marked frame, not on every
                        // update.
                        if (levelIssue.timer.hasTypeOneBox(0)) {
                            heroDamage.takeDamage(heroTumbleDamage);
                            if (heroDamage.isDead()) {
                                heroDamage.setState(2);
                            } else if (heroDamage.blockedCount == 0) {
                                heroDamage.setState(4);
                            } else {
                                heroDamage.setState(3);
                            }
                        }
                    } else {
                        // Unlike the enemyType 4 branch, this has no floor, so a small range or
                        // percent can give 0 damage.
                        int heroRail = heroDamage.range * levelIssue.blastPercents[0] / 100;
                        if (levelIssue.timer.hasTypeOneBox(0)) {
                            // Cộng dồn; khi đạt ngưỡng thì về 0 và bỏ qua đòn này
                            heroDamage.blastTotal += heroRail;
                            boolean absorbed;
                            if (heroDamage.blastTotal >= heroDamage.armor) {
                                heroDamage.blastTotal = 0;
                                absorbed = true;
                            } else {
                                absorbed = false;
                            }
                            if (!absorbed) {
                                heroDamage.takeDamage(heroRail);
                                if (heroDamage.isDead()) {
                                    heroDamage.setState(2);
                                } else if (heroDamage.blockedCount == 0) {
                                    heroDamage.setState(4);
                                } else {
                                    heroDamage.setState(3);
                                }
                            }
                        }
                    }
                }
            }
            levelIssue.timer.playAction(0, levelIssue.timerLoop);
            if (levelIssue.timer.isFinished()) {
                levelIssue.blastActive = false;
            }
        }
    }

    // Vẽ cảnh chơi: nền cuộn, map, thực thể, cảnh báo, con trỏ và HUD
    public final void render(Graphics grid) {
        GameLevel level = this.level;
        Graphics canvasB = grid;
        GameLevel levelB = level;
        // Xóa nền bằng màu đen
        canvasB.setColor(0x000000);
        canvasB.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        canvasB.translate(0, 0);
        int originX = levelB.markX;
        int originY = levelB.markY;
        Graphics ctxA = canvasB;
        GameLevel levelA = levelB;
        // Nền cuộn ngang, vẽ hai lần nối tiếp để lặp liền
        levelB.bgOffset += 2;
        if (levelA.bgOffset >= GameState.maxLevel) {
            levelA.bgOffset = 0;
        }
        for (int tx = 0; tx < levelA.bgTilesX; tx++) {
            for (int ty = 0; ty < levelA.bgTilesY; ty++) {
                ctxA.drawImage(levelA.backgroundImage,
                        tx * levelA.bgWidth - levelA.bgOffset,
                        ty * levelA.bgHeight,
                        Graphics.TOP | Graphics.LEFT);
            }
        }
        for (int tx = 0; tx < levelA.bgTilesX; tx++) {
            for (int ty = 0; ty < levelA.bgTilesY; ty++) {
                ctxA.drawImage(levelA.backgroundImage,
                        tx * levelA.bgWidth - levelA.bgOffset + GameState.maxLevel,
                        ty * levelA.bgHeight,
                        Graphics.TOP | Graphics.LEFT);
            }
        }
        // Vẽ lớp ô 3 của map theo lưới isometric
        for (int y = 0; y < levelA.mapHeight; y++) {
            for (int x = 0; x < levelA.mapWidth; x++) {
                int tileValue;
                // Layer 3 (1 + 2) is drawn here, and a tile value of 0 means empty.
                if ((tileValue = levelA.tileLayers[1 + 2][y][x]) == 0) {
                    continue;
                }
                // Isometric placement: screenX = (x+y)*tileWidth/2 + originX and screenY =
                // (y-x)*tileHeight/2 + originY - tileHeight/2. With tileWidth 32 and tileHeight
                // 16, tile x=2, y=1 lands at originX+48, originY-16.
                int forealX = y * (GameLevel.tileWidth / 2) + x * (GameLevel.tileWidth / 2) + originX;
                int forealY = y * (GameLevel.tileHeight / 2) - x * (GameLevel.tileHeight / 2) + originY
                        - GameLevel.tileHeight / 2;
                // Bỏ qua ô nằm ngoài màn hình
                if (forealX < -GameLevel.tileWidth || forealX >= GameState.maxLevel
                        || forealY < -GameLevel.tileHeight || forealY >= GameState.mode) {
                    continue;
                }
                // The sign of a tile value is dropped for drawing, and value n picks atlas index
                // n-1. With tilesPerRow 8, value 11 gives index 10, so srcX comes from remainder 2
                // and srcY from quotient 1.
                int tileCol = (tileValue < 0 ? -tileValue : tileValue) - 1;
                int tileRow = tileCol % levelA.tilesPerRow;
                int tileCol2 = tileCol / levelA.tilesPerRow;
                int srcX = tileRow * GameLevel.tileWidth;
                int srcY = tileCol2 * GameLevel.tileHeight;
                Renderer.drawRegionSafe(ctxA, levelA.mapImage, forealX, forealY, srcX, srcY,
                        GameLevel.tileWidth, GameLevel.tileHeight, 0);
            }
        }
        // Viền cạnh trái của map
        for (int x = 0; x < levelA.mapHeight; x++) {
            int forealX = x * (GameLevel.tileWidth / 2) + originX;
            // The two tileHeight/2 terms cancel, so the left edge lies at y = x*tileHeight/2 +
            // originY.
            int forealY = x * (GameLevel.tileHeight / 2) + GameLevel.tileHeight / 2 + originY
                    - GameLevel.tileHeight / 2;
            ctxA.drawImage(levelA.leftCellImage, forealX, forealY, Graphics.TOP | Graphics.LEFT);
        }
        // Viền cạnh phải của map
        for (int x = 0; x < levelA.mapWidth; x++) {
            // The right edge starts where the left edge ends, at mapHeight half-tiles across, and
            // climbs by one half-tile per column.
            int forealX = levelA.mapHeight * (GameLevel.tileWidth / 2) + x * (GameLevel.tileWidth / 2) + originX;
            int forealY = levelA.mapHeight * (GameLevel.tileHeight / 2) - x * (GameLevel.tileHeight / 2) + originY
                    - GameLevel.tileHeight / 2;
            ctxA.drawImage(levelA.rightCellImage, forealX, forealY, Graphics.TOP | Graphics.LEFT);
        }

        // Vẽ các đối tượng theo thứ tự đã sắp
        for (int i = 0; i < levelB.activeSprites.size(); i++) {
            Layer sprite = (Layer) levelB.activeSprites.elementAt(i);
            sprite.draw(canvasB, levelB.markX, levelB.markY);
        }

        if (!GameState.cheatMode) {
            // Every nonzero slot count is drawn at the same offsetX/offsetY point.
            for (int k = 0; k < levelB.slotCounts.length; k++) {
                if (levelB.slotCounts[k] > 0) {
                    Renderer.drawOutlinedText(
                            canvasB,
                            "" + levelB.slotCounts[k],
                            levelB.markX + levelB.offsetX,
                            levelB.markY + levelB.offsetY,
                            0,
                            -1,
                            -65536);
                }
            }
        }

        // Hoạt ảnh kỹ năng tại vị trí đã chọn
        if (GameState.currentScreen.canBuy) {
            if (levelB.blastActive) {
                levelB.timer.draw(canvasB, levelB.markX + levelB.blastX, levelB.markY + levelB.blastY);
            }
        }

        // Khung tên đợt quái ở góc dưới phải
        if (levelB.showingWave) {
            Graphics ctxC = canvasB;
            GameLevel levelC = levelB;
            final int padX = 5;
            final int padY = 5;
            // The wave box is the label width plus 10 px wide and font padding plus 10 px tall,
            // anchored to the bottom-right corner. A 60 px label gives a 70 px box.
            int boxW = GameState.font.stringWidth(levelC.waveLabel) + padX * 2;
            int boxH = GameState.fontHeight + padY * 2;
            int boxX = GameState.maxLevel - boxW;
            int boxY = GameState.mode - boxH;
            Renderer.fillRoundedBox(ctxC, boxX, boxY, boxW, boxH, 0x7AC8FF, 0x1184B6);
            ctxC.setColor(-1);
            ctxC.drawString(levelC.waveLabel, boxX + padX, boxY + padY, 0);
        }

        // Dòng gợi ý chạy ngang màn hình
        if (!GameState.cheatMode && levelB.tipShown) {
            Graphics ctxD = canvasB;
            GameLevel levelD = levelB;
            final int tipStep = 2;
            final int tipAnchor = 0;
            final int yPos = 30;
            final int tipColor = 0xFF0000;
            final int shadowColor = 0xFFFFFF;
            int textWidth = GameState.font.stringWidth(levelD.tips[levelD.tipIndex]);
            // The tip moves left 2 px per render call. It is done once lastTip reaches maxLevel +
            // textWidth, that is, once the text has fully left the screen. With maxLevel 240 and a
            // 100 px text, that takes 170 frames.
            levelD.lastTip += tipStep;
            if (levelD.lastTip >= GameState.maxLevel + textWidth) {
                levelD.lastTip = 0;
                levelD.tipShown = false;
                levelD.tipTimeMs = System.currentTimeMillis();
            }
            ctxD.setFont(GameState.font);
            Renderer.drawShadowText(ctxD, levelD.tips[levelD.tipIndex],
                    GameState.maxLevel - levelD.lastTip,
                    yPos, tipAnchor, tipColor, shadowColor);
        }

        // Cảnh báo hướng quái ra ngoài màn hình
        if (levelB.ready) {
            // All four direction warnings are drawn at the screen center.
            GameLevel.uiFile.playAction(2, -1);
            GameLevel.uiFile.draw(canvasB, GameState.maxLevel >> 1, GameState.mode >> 1);
        }
        if (levelB.dirty) {
            GameLevel.uiFileB.playAction(3, -1);
            GameLevel.uiFileB.draw(canvasB, GameState.maxLevel >> 1, GameState.mode >> 1);
        }
        if (levelB.changed) {
            GameLevel.uiFileC.playAction(0, -1);
            GameLevel.uiFileC.draw(canvasB, GameState.maxLevel >> 1, GameState.mode >> 1);
        }
        if (levelB.dropped) {
            GameLevel.uiFileD.playAction(1, -1);
            GameLevel.uiFileD.draw(canvasB, GameState.maxLevel >> 1, GameState.mode >> 1);
        }
        canvasB.translate(0, 0);

        // The cursor is drawn after the world and warnings but before the HUD, so the HUD covers
        // it.
        GameState.currentScreen.draw(grid, this.level.markX, this.level.markY);

        // HUD: tiền và số đợt
        if (GameState.cheatMode) {
            uiResources.getFrame(1).draw(grid, GameState.maxLevel >> 1, GameState.mode >> 1);
            int scoreX = GameState.maxLevel / 2 + panelSprites[0].x;
            int scoreY = GameState.mode / 2 + panelSprites[0].y;
            int scoreGap = panelSprites[0].width;
            String scoreStr = "" + GameState.score;
            Renderer.drawNumberString(grid, numberImages[0], 10, scoreStr, scoreX + scoreGap, scoreY, false,
                    GameState.maxLevel, GameState.mode);
            int waveRowX = GameState.maxLevel / 2 + panelSprites[1].x;
            int waveRowY = GameState.mode / 2 + panelSprites[1].y;
            int waveRowGap = panelSprites[1].width;
            // In cheat mode the second number shows 30 minus chargeLevel (enemies through).
            String waveRowStr = "" + (30 - level.chargeLevel);
            Renderer.drawNumberString(grid, numberImages[1], 12, waveRowStr, waveRowX + waveRowGap, waveRowY, false,
                    GameState.maxLevel, GameState.mode);
            Renderer.drawOutlinedText(grid, "Số thoát :", GameState.maxLevel / 2 + panelSprites[3].x,
                    GameState.mode / 2 + panelSprites[3].y, 20, 0xFFFFFF, 0x000000);
        } else {
            uiResources.getFrame(0).draw(grid, GameState.maxLevel >> 1, GameState.mode >> 1);
            int scoreX = GameState.maxLevel / 2 + hudSprites[0].x;
            int scoreY = GameState.mode / 2 + hudSprites[0].y;
            int scoreGap = hudSprites[0].width;
            String scoreStr = "" + GameState.score;
            Renderer.drawNumberString(grid, numberImages[0], 10, scoreStr, scoreX + scoreGap, scoreY, false,
                    GameState.maxLevel, GameState.mode);
            int waveRowX = GameState.maxLevel / 2 + hudSprites[1].x;
            int waveRowY = GameState.mode / 2 + hudSprites[1].y;
            int waveRowGap = hudSprites[1].width;
            // Normal play shows waveTick/totalUnits.
            String waveRowStr = "" + level.waveTick + "" + "/" + level.totalUnits();
            Renderer.drawNumberString(grid, numberImages[1], 12, waveRowStr, waveRowX + waveRowGap, waveRowY, false,
                    GameState.maxLevel, GameState.mode);
        }
    }

    // Khởi tạo màn đầu: chế độ cheat dùng 500 tiền, còn lại chạy script mở đầu
    public final void startGame() {
        if (GameConfig.debugMode) {
            System.out.println("MapManager.initDefaultStart()");
        }
        if (GameState.cheatMode) {
            GameState.cache.clear();
            // Cheat mode starts with 500 money and the cursor at the origin, and runs no intro
            // script.
            GameState.score = 0x1f4;
            resetCursor();
            return;
        }
        // Before the intro script starts, money, chapter, level and mode all go back to 0.
        resetProgress();
        Script script = AudioManager.loadScript("/" + GameConfig.initScript, true);
        AudioManager.playScript(script);
    }

    // Đặt lại tiền, chương, màn và con trỏ về ban đầu
    public final void resetProgress() {
        GameState.cache.clear();
        AudioManager.stopAll();
        resetCursor();
        GameState.score = 0;
        chapterIndex = 0;
        levelIndex = 0;
        mode = 0;
        level.stageCount = 0;
    }

    // Nạp file màn theo chế độ chơi hoặc theo chương và màn hiện tại
    public final void saveGame() {
        // fullScreen wins over cheat mode. Otherwise the file name is themeNames[chapterIndex] +
        // "_" + levelIndex, so chapterIndex must be within themeNames.
        if (GameState.fullScreen) {
            SceneLoader.loadLevel(host, "zhanshi.dat", GameConfig.initX, GameConfig.initY);
            return;
        }
        if (GameState.cheatMode) {
            SceneLoader.loadLevel(host, "classic.dat", GameConfig.initX, GameConfig.initY);
            return;
        } else {
            SceneLoader.loadLevel(host, level.themeNames[chapterIndex] + "_" + levelIndex, GameConfig.initX,
                    GameConfig.initY);
        }
    }

    public final void onClick(int x, int y) {
    }

    public final void goBack() {
    }

    /**
     * Input events go straight to the level.
     */
    public final void onEvent(InputEvent event) {
        level.onEvent(event);
        // then what the level loader (saveGame) needs after Continue
        event.writeInt(chapterIndex);
        event.writeInt(levelIndex);
        event.writeInt(mode);
    }

    public final void readFrom(DataInputStream in) throws IOException {
        level.readFrom(in);
        chapterIndex = in.readInt();
        levelIndex = in.readInt();
        mode = in.readInt();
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
        GameLevel current = level;
        if (current.clearing) {
            current.clearing = false;
        }
    }
}

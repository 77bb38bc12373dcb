{
  "theme_cfg": "{{base}}/theme_cfg.zip",
  "wallpaper_cfg": "{{base}}/wallpaper_cfg.txt"
}
